// Stand-in for AndroidPicker's AddressPicker: province / city (/ county) columns; confirm hands back the chosen areas.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import cn.qqtheme.framework.entity.Area;
import cn.qqtheme.framework.entity.City;
import cn.qqtheme.framework.entity.County;
import cn.qqtheme.framework.entity.Province;

/**
 * Holds its own copy of the provinces plus three indices into it; cities() and counties()
 * re-derive the current lists from provinceIndex and cityIndex each time they are called,
 * returning an empty list when an index is past the end or a list is null. makeCenterView builds
 * the columns from those indices. A tap on a column resets the indices after it to 0 and reloads
 * those columns' labels. onSubmit reads the same indices, so calling setSelectedItem after show
 * changes what is handed back without moving the columns already built.
 */
public class AddressPicker extends WheelPicker {
    private final List<Province> provinces = new ArrayList<>();
    private boolean hideCounty = false;
    private float provinceWeight = 1f;
    private float cityWeight = 1f;
    private int provinceIndex = 0;
    private int cityIndex = 0;
    private int countyIndex = 0;
    private OnAddressPickListener onAddressPickListener;
    private Column cityColumn;
    private Column countyColumn;

    public AddressPicker(Activity activity, List<Province> provinces) {
        super(activity);
        if (provinces != null) {
            this.provinces.addAll(provinces);
        }
    }

    public void setHideCounty(boolean hideCounty) {
        this.hideCounty = hideCounty;
    }

    public void setColumnWeight(float provinceWeight, float cityWeight) {
        this.provinceWeight = provinceWeight;
        this.cityWeight = cityWeight;
    }

    /** Preselects by name; names that are not found leave that column (and those after it) at the first entry. */
    public void setSelectedItem(String province, String city, String county) {
        provinceIndex = indexOf(provinces, province);
        cityIndex = indexOf(cities(), city);
        countyIndex = indexOf(counties(), county);
    }

    public void setOnAddressPickListener(OnAddressPickListener listener) {
        this.onAddressPickListener = listener;
    }

    private static int indexOf(List<? extends Area> areas, String name) {
        if (!TextUtils.isEmpty(name)) {
            for (int i = 0; i < areas.size(); i++) {
                if (name.equals(areas.get(i).getName())) {
                    return i;
                }
            }
        }
        return 0;
    }

    private static List<String> names(List<? extends Area> areas) {
        List<String> names = new ArrayList<>();
        for (Area area : areas) {
            names.add(area.getName());
        }
        return names;
    }

    private List<City> cities() {
        if (provinceIndex < provinces.size() && provinces.get(provinceIndex).getCities() != null) {
            return provinces.get(provinceIndex).getCities();
        }
        return new ArrayList<>();
    }

    private List<County> counties() {
        List<City> cities = cities();
        if (cityIndex < cities.size() && cities.get(cityIndex).getCounties() != null) {
            return cities.get(cityIndex).getCounties();
        }
        return new ArrayList<>();
    }

    @Override
    protected View makeCenterView() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        float countyWeight = 1f - provinceWeight - cityWeight;
        if (!hideCounty && countyWeight <= 0f) {
            provinceWeight = cityWeight = countyWeight = 1f;
        }

        Column provinceColumn = new Column();
        provinceColumn.setLabels(names(provinces), provinceIndex);
        provinceColumn.setOnColumnSelectListener(new OnColumnSelectListener() {
            @Override
            public void onSelected(int index) {
                provinceIndex = index;
                cityIndex = 0;
                countyIndex = 0;
                cityColumn.setLabels(names(cities()), 0);
                if (countyColumn != null) {
                    countyColumn.setLabels(names(counties()), 0);
                }
            }
        });
        layout.addView(provinceColumn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, provinceWeight));

        cityColumn = new Column();
        cityColumn.setLabels(names(cities()), cityIndex);
        cityColumn.setOnColumnSelectListener(new OnColumnSelectListener() {
            @Override
            public void onSelected(int index) {
                cityIndex = index;
                countyIndex = 0;
                if (countyColumn != null) {
                    countyColumn.setLabels(names(counties()), 0);
                }
            }
        });
        layout.addView(cityColumn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, cityWeight));

        if (!hideCounty) {
            countyColumn = new Column();
            countyColumn.setLabels(names(counties()), countyIndex);
            countyColumn.setOnColumnSelectListener(new OnColumnSelectListener() {
                @Override
                public void onSelected(int index) {
                    countyIndex = index;
                }
            });
            layout.addView(countyColumn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, countyWeight));
        }
        return layout;
    }

    /** Hands back the chosen province and city, and the county unless hidden (null when there is none). */
    @Override
    protected void onSubmit() {
        if (onAddressPickListener == null || provinceIndex >= provinces.size()) {
            return;
        }
        List<City> cities = cities();
        City city = cityIndex < cities.size() ? cities.get(cityIndex) : null;
        List<County> counties = counties();
        County county = !hideCounty && countyIndex < counties.size() ? counties.get(countyIndex) : null;
        onAddressPickListener.onAddressPicked(provinces.get(provinceIndex), city, county);
    }

    public interface OnAddressPickListener {
        void onAddressPicked(Province province, City city, County county);
    }
}
