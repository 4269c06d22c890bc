/*
 * Displays a user's profile: basic fields, personal tags, album, gift count and list, and contact
 * buttons. onCreateView picks a layout variant from presenter.getXCode() and finds the views.
 * showUser later fills them from a User and hides sections that have no data. Contact buttons call
 * saveProfile with the chosen type, and onContactResult branches on the returned error code. The
 * user, contactType and errorUrl fields carry state from a click to the later result and dialog
 * callbacks.
 */
package com.tordavel.app.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.dialog.PermissionConfirmDialog;
import com.app.model.protocol.bean.Album;
import com.app.model.protocol.bean.User;
import com.app.presenter.BasePresenter;
import com.app.ui.BaseNetView;
import com.app.util.MLog;
import com.app.util.Util;
import com.luck.picture.lib.entity.LocalMedia;
import com.tordavel.app.R;
import com.tordavel.app.activity.GiftListActivity;
import com.tordavel.app.adapter.AlbumEditAdapter;
import com.tordavel.app.adapter.UserGiftAdapter;
import com.tordavel.app.dialog.TipDialog;
import com.tordavel.app.presenter.ProfileEditPresenter;
import com.tordavel.app.util.AppUiUtils;
import com.tordavel.app.util.DateFormatUtil;
import com.tordavel.app.view.UserDetailView;

import java.util.ArrayList;
import java.util.List;

public class UserDataFragment extends BaseNetView implements UserDetailView {
    private ProfileEditPresenter presenter;
    /**
     * Root of whichever layout variant onCreateView inflated.
     */
    private View rootView2;
    private User user;
    private TextView ageView, heightView, regionView, emotionView, occupationView, receiveGiftView;
    private LinearLayout tagLayout;
    private RecyclerView giftRecycler;
    private UserGiftAdapter giftAdapter;
    private RecyclerView albumRecycler;
    private AlbumEditAdapter albumAdapter;
    /**
     * Type of the latest contact request, one of "weixin", "qq" or "mobile"; onContactResult uses
     * it to choose which value to show.
     */
    private String contactType;
    /**
     * URL from the last result with error -401, opened only if the user confirms the dialog.
     */
    private String errorUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The XCode "fjxyjy" selects an alternate layout, and the same check below also hides the
        // contact sections.
        if (TextUtils.equals(presenter.getXCode(), "fjxyjy")) {
            rootView2 = LayoutInflater.from(getContext()).inflate(R.layout.fragment_user_data_fjxyjy, null);
        } else {
            rootView2 = LayoutInflater.from(getContext()).inflate(R.layout.fragment_user_data, null);
        }
        setRootView(rootView2);

        tagLayout = (LinearLayout)findView(R.id.ll_tag);
        ageView = (TextView) findView(R.id.tv_data_age);
        heightView = (TextView) findView(R.id.tv_height);
        regionView = (TextView) findView(R.id.tv_region);
        emotionView = (TextView) findView(R.id.tv_emotion);
        occupationView = (TextView) findView(R.id.tv_occupation);
        receiveGiftView = (TextView) findView(R.id.tv_receive_gift);
        if(TextUtils.equals(presenter.getXCode(), "fjxyjy")) {
        	findView(R.id.ll_contact_way_title).setVisibility(View.GONE);
        	findView(R.id.ll_contact_way).setVisibility(View.GONE);
		}
		// The gift and album lists both scroll horizontally.
		giftRecycler = (RecyclerView) findView(R.id.rv_gift);
        giftRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        albumRecycler = (RecyclerView) findView(R.id.rv_album);
        albumRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        return rootView2;
    }

    @Override
    protected void initData() {
        // All four views share one listener that branches on view id.
        findView(R.id.iv_gift_more).setOnClickListener(itemClickListener);
        findView(R.id.ll_weixin).setOnClickListener(itemClickListener);
        findView(R.id.ll_qq).setOnClickListener(itemClickListener);
        findView(R.id.ll_phone).setOnClickListener(itemClickListener);
    }

    public void showUser(User user) {
        // Stored before the attached check, so the gift and contact handlers still have the user
        // when the fragment is detached and nothing is drawn.
        this.user = user;
        if (!isAdded() || getContext() == null) {
            return;
        }

        giftAdapter = new UserGiftAdapter(getActivity(), user.getUser_gifts());
        giftRecycler.setAdapter(giftAdapter);

        // Sex 1 hides the contact rows and their separator; the separator is null-checked because
        // a layout may lack it. For any other sex, hidden_gift hides the gift sections instead, so
        // for sex 1 the gift sections stay whatever hidden_gift says.
        if(user.getSex() == 1) {
        	findView(R.id.ll_contact_way_title).setVisibility(View.GONE);
        	findView(R.id.ll_contact_way).setVisibility(View.GONE);
        	View two = findView(R.id.view_line_two);
        	if(two != null) {
        		two.setVisibility(View.GONE);
        	}
		} else if(user.isHidden_gift()) {
			findView(R.id.view_line_four).setVisibility(View.GONE);
			findView(R.id.ll_receive_gift).setVisibility(View.GONE);
			findView(R.id.rl_gift).setVisibility(View.GONE);
		}

        ageView.setText(user.getAge());
        heightView.setText(user.getHeight());
        // Region and marriage keep the layout's default text when empty, while age, height and
        // occupation are always overwritten.
        if (!TextUtils.isEmpty(user.getCity_name())) {
            regionView.setText(user.getCity_name());
        }

        if (!TextUtils.isEmpty(user.getMarriage())) {
            emotionView.setText(user.getMarriage());
        }

        occupationView.setText(user.getOccupation());

        List<String> tags = user.getPersonalTagList();

        // Tags are rebuilt from scratch. Tag i gets its background shape from AppUiUtils and its
        // text color from DateFormatUtil, both chosen by index. With no tags, the tag title and
        // container are hidden.
        if (tags != null && tags.size() > 0) {
            tagLayout.removeAllViews();
            for (int i = 0; i < tags.size(); i++) {
                String tagName = tags.get(i);
                View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_tag, null);
                itemView.setBackgroundResource(AppUiUtils.getTagShapeResource(i));
                TextView textView = (TextView) itemView.findViewById(R.id.tv_tag);
                textView.setText(tagName);
                textView.setTextColor(getResources().getColor(DateFormatUtil.getTagColorResource(i)));

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // A 10dp left margin separates each tag chip from the previous one.
                layoutParams.leftMargin = Util.dip2px(10);
                tagLayout.addView(itemView, layoutParams);
            }
        } else {
            findView(R.id.ll_tag_title).setVisibility(View.GONE);
            findView(R.id.ll_tag).setVisibility(View.GONE);
        }

        // With albums present, taps go to albumItemListener; with none, the album divider, title
        // and list are hidden.
        if (user.getAlbums() != null && user.getAlbums().size() > 0) {
            albumAdapter = new AlbumEditAdapter(getContext(), user.getAlbums());
            albumRecycler.setAdapter(albumAdapter);
            albumAdapter.setAlbumClickListener(albumItemListener);
        } else {
            findView(R.id.view_album).setVisibility(View.GONE);
            findView(R.id.ll_album_title).setVisibility(View.GONE);
            findView(R.id.rv_album).setVisibility(View.GONE);
        }

        // The label is first set with a count of 0, then overwritten with the real count when
        // gifts exist. Sex 1 uses send_gift and any other value uses receive_gift; for example,
        // three gifts with sex 0 give receive_gift formatted with 3 and a visible more arrow.
        receiveGiftView.setText(getString(user.getSex() == 1 ? R.string.send_gift : R.string.receive_gift, 0));
        if (user.getUser_gifts() != null && user.getUser_gifts().size() > 0) {
            receiveGiftView.setText(getString(user.getSex() == 1 ? R.string.send_gift : R.string.receive_gift, user.getUser_gifts().size()));
            findView(R.id.iv_gift_more).setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the arrow's space in the row.
            findView(R.id.iv_gift_more).setVisibility(View.INVISIBLE);
        }

        giftAdapter.notifyDataSetChanged();
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.iv_gift_more) {
                if (user != null) {
                    // The gift list is passed to GiftListActivity through the app controller
                    // setting "user_gifts". Nothing opens if showUser has not run yet.
                    presenter.getAppController().putSetting("user_gifts", user.getUser_gifts());
                    openActivity(GiftListActivity.class);
                }
            } else if (id == R.id.ll_weixin) {
                requestContact("weixin");
            }else if (id == R.id.ll_qq) {
                requestContact("qq");
            }else if (id == R.id.ll_phone) {
                requestContact("mobile");
            }
        }
    };

    private void requestContact(String type) {
        // contactType is stored even if the user is null. The first request sends an empty third
        // argument, and the -402 confirmation path resends it as "1".
        this.contactType = type;
		User mCurrentUser = user;
		if (mCurrentUser == null) {
			return;
		}
		presenter.saveProfile(mCurrentUser.getId(),type,"");
	}

    private PermissionConfirmDialog.ConfirmListener urlConfirmListener = new PermissionConfirmDialog.ConfirmListener() {
		public void confirm() {
			presenter.getAppController().getSettingsApi().openUrl(errorUrl);
		}
	};

	private PermissionConfirmDialog.ConfirmListener contactConfirmListener = new PermissionConfirmDialog.ConfirmListener() {
		public void confirm() {
			presenter.saveProfile(user.getId(),
					contactType,"1");
		}
	};

	@Override
	public void onContactResult(User user) {
		if (getContext() == null) {
			return;
		}
		if (user != null) {
			if (user.getError() == -401) {
				errorUrl = user.getError_url();
				PermissionConfirmDialog urlConfirmDialog = new PermissionConfirmDialog(getContext(), user.getError_reason());
				urlConfirmDialog.setListener(urlConfirmListener);
				urlConfirmDialog.show();
			}else if(user.getError() == -402){
				PermissionConfirmDialog contactConfirmDialog = new PermissionConfirmDialog(getContext(), user.getError_reason());
				contactConfirmDialog.setListener(contactConfirmListener);
				contactConfirmDialog.show();
			}else if(user.getError() == 0){
				// If contactType matches none of the three types, the dialog shows empty text.
				String text = "";

				if (contactType.equals("mobile")) {
					text = getString(R.string.show_phone_number) + user.getMobile();
				}else if (contactType.equals("qq")) {
					text = getString(R.string.show_qq_number) + user.getQq();
				}else if (contactType.equals("weixin")) {
					text = getString(R.string.show_weixin_number) + user.getWeixin();
				}

				new TipDialog(getContext(), text, getString(R.string.confirm)).show();
			}else {
                showToast(user.getError_reason());
            }
		}
	}

    private AlbumEditAdapter.AlbumClickListener albumItemListener = new AlbumEditAdapter.AlbumClickListener() {
        @Override
        public void onAlbumClick(List<Album> userImgList, int position) {
            // Each album image becomes a LocalMedia with its image_url as the path and
            // "image/jpeg" as the type. The preview then opens at the tapped position.
            List<LocalMedia> selectedList = new ArrayList<>();
            for(int i = 0;i < userImgList.size();i++){
                Album item = userImgList.get(i);
                MLog.i("applog", "getFile_url:" + item.getImage_url());
                LocalMedia localMedia = new LocalMedia();
                localMedia.setPictureType("image/jpeg");
                localMedia.setPath(item.getImage_url());
                selectedList.add(localMedia);
            }
            com.luck.picture.lib.PictureSelector.create(getActivity()).externalPicturePreview(position, selectedList);
        }
    };

    @Override
    protected BasePresenter createPresenter() {
        // Creates the presenter once and returns the same instance afterwards.
        if (presenter == null) {
            presenter = new ProfileEditPresenter(this);
        }

        return presenter;
    }
}
