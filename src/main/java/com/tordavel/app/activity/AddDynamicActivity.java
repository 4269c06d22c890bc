/*
 * Builds a post from optional text plus media chosen through a dialog: one video from the gallery,
 * a camera photo, or several gallery images, all kept in the presenter's media list. Picker and
 * camera results arrive in onActivityResult. It appends them to that list, sets the presenter's
 * max count (1 after a video, 6 otherwise), and refreshes the grid and the publish button color.
 * Publishing needs non-empty trimmed text or media, and the presenter's onPublished callback sets
 * the result after a short delay. The city label comes from the presenter or, when location
 * permission is held and no city is stored, from an asynchronous location request.
 */
package com.tordavel.app.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.controller.BaseController;
import com.app.controller.DataCallback;
import com.app.model.protocol.bean.Location;
import com.app.presenter.BasePresenter;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.PictureVideoPlayActivity;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.tordavel.app.R;
import com.tordavel.app.adapter.MediaAdapter;
import com.tordavel.app.app.BaseActivity;
import com.tordavel.app.dialog.CategoryDialog;
import com.tordavel.app.option.CategoryItem;
import com.tordavel.app.presenter.PublishMediaPresenter;
import com.tordavel.app.util.BitmapUtils;
import com.tordavel.app.view.StatusView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class AddDynamicActivity extends BaseActivity implements StatusView {

    private MediaAdapter mediaAdapter;
    private RecyclerView photoList;
    private EditText contentInput;
    private TextView cityText;

    private final int cameraRequestCode = 101;
    private String capturePath;

    private PublishMediaPresenter presenter;

    /**
     * Receives the asynchronous location result; a null location leaves the label as it is.
     */
    private DataCallback<Location> locationCallback = new DataCallback<Location>() {
        @Override
        public void dataCallback(Location location) {
            showLocation(location);
        }

        public void showLocation(Location location) {
            if (location != null) {
                showCity(location.getCity());
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.view_top_left) {
                finish();
            } else if (id == R.id.view_top_right) {
                // Uses the same condition as updateRightButtonColor: nothing is uploaded when both
                // the trimmed text and the media list are empty.
                String content = contentInput.getText().toString().trim();
                if (TextUtils.isEmpty(content) && presenter.getMediaList().size() == 0) {
                    return;
                }
                if (!com.luck.picture.lib.tools.DoubleUtils.isFastDoubleClick()) {
                    presenter.uploadMedia(content);
                }
            }
        }
    };

    /**
     * Positions follow the order of the dialog items built in onMediaItemClick; position 3 matches
     * no branch.
     */
    private CategoryDialog.OnCategorySelectListener selectListener = new CategoryDialog.OnCategorySelectListener() {
        @Override
        public void onCategorySelected(int position, CategoryItem item) {
            // openImagePicker opens a video-only gallery, and it is refused once images are
            // already present.
            if (position == 0) {
                if (presenter.hasImage()) {
                    showToast(R.string.your_alread_select_image);
                    return;
                }
                openImagePicker();
            } else if (position == 1) {
                // The camera opens only after CAMERA is granted, through onPermissionsGranted.
                requestPermissions(cameraRequestCode, new String[]{Manifest.permission.CAMERA}, R.string.rationale_camera);
            } else if (position == 2) {
                openVideoPicker();
            }
        }
    };


    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_dynamic);
        super.onCreateContent(savedInstanceState);
        // Restores the path saved in onSaveInstanceState, so a code 909 result still finds its
        // file if the activity was recreated while the camera app was in front.
        if (savedInstanceState != null) {
            capturePath = savedInstanceState.getString("capture_path");
        }
        cityText = (TextView) findViewById(R.id.tv_city);
        contentInput = (EditText) findViewById(R.id.et_content);
        photoList = (RecyclerView) findViewById(R.id.recyclerview);
        photoList.setLayoutManager(new GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false));
        // The adapter shares the presenter and therefore its media list. The presenter must
        // already exist at this point, which depends on getPresenter having been called earlier.
        mediaAdapter = new MediaAdapter(this, presenter);
        photoList.setAdapter(mediaAdapter);
        // Both fine and coarse location permissions are required, and a city the presenter already
        // holds skips the request.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION)) {
            if (TextUtils.isEmpty(presenter.getCity())) {
                BaseController.getMainApi().requestLocation(locationCallback);
            } else {
                cityText.setText(presenter.getCity());
            }
        } else {
            // Without permission no request is made, so an empty city shows the location-failure
            // text.
            showCity(presenter.getCity());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("capture_path", capturePath);
    }

    private void showCity(String city) {
        if (TextUtils.isEmpty(city)) {
            cityText.setText(R.string.location_fail);
        } else {
            cityText.setText(city);
        }
    }

    @Override
    protected void addViewAction() {
        setTitle(R.string.released_dynamic);
        setLeftPic(R.mipmap.icon_title_back, clickListener);
        setRightText(R.string.release, clickListener);
        getBtnRight().setTextColor(getResources().getColor(R.color.other_color));
        contentInput.addTextChangedListener(textWatcher);
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            updateRightButtonColor();
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    @Override
    public void onMediaItemClick(int position) {
        // An index equal to the list size is the trailing add tile, which opens the source dialog;
        // any other index opens the tapped item.
        if (position == presenter.getMediaList().size()) {  // 加号
            List<CategoryItem> categoryItems = new ArrayList<>();
            categoryItems.add(new CategoryItem(getString(R.string.select_video), R.color.mainColor, R.mipmap.icon_select_video));
            categoryItems.add(new CategoryItem(getString(R.string.photograph)));
            categoryItems.add(new CategoryItem(getString(R.string.album)));
            categoryItems.add(new CategoryItem(getString(R.string.cancel)));
            CategoryDialog categoryDialog = new CategoryDialog(this, categoryItems);
            categoryDialog.setOnCategorySelectListener(selectListener);
            categoryDialog.show();
        } else {
            // When the list holds a video, the tapped item is played by path; otherwise the images
            // are previewed starting at that index.
            if (presenter.hasVideo()) {
                Bundle bundle = new Bundle();
                bundle.putString("video_path", presenter.getMedia(position).getPath());
                Intent intent = new Intent();
                intent.setClass(this, PictureVideoPlayActivity.class);
                intent.putExtras(bundle);
                this.startActivity(intent);
            } else {
                PictureSelector.create(this).externalPicturePreview(position, presenter.getMediaList());
            }
        }
    }

    @Override
    public void onMediaRemoved(int selectionCount) {

    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        if (requestCode == cameraRequestCode) {
            openCamera();
        }
    }

    public void openCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = PictureFileUtils.createCameraFile(this, 1, "", ".JPEG");
            // The path is stored before launch so that code 909 in onActivityResult can read the
            // full-size file the camera writes to EXTRA_OUTPUT.
            capturePath = photoFile.getAbsolutePath();
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, getCaptureUri(photoFile));
            startActivityForResult(takePictureIntent, 909);
        }
    }

    private Uri getCaptureUri(File photoFile) {
        String authorities = getPackageName() + ".provider";
        if (Build.VERSION.SDK_INT > 23) {
            return FileProvider.getUriForFile(this, authorities, photoFile);
        } else {
            return Uri.fromFile(photoFile);
        }
    }

    /**
     * Opens a video-only gallery with exactly one selection, limited to clips of 3 to 16 seconds;
     * the result arrives with request code 14.
     */
    private void openImagePicker() {
        PictureSelector.create(this)
                .openGallery(com.luck.picture.lib.config.PictureMimeType.ofVideo())
                .maxSelectNum(1)
                .minSelectNum(1)
                .imageSpanCount(4)
                .selectionMode(2)
                .previewVideo(true)
                .isCamera(false)
                .sizeMultiplier(0.5f)
                .enableCrop(false)
                .compress(false)
                .openClickSound(true)
                .videoMaxSecond(16)
                .videoMinSecond(3)
                .recordVideoSecond(30)
                .forResult(14);
    }

    private void openVideoPicker() {
        // Example: with a max count of 6 and 2 items already chosen, up to 4 more images can be
        // selected.
        int availableCount = presenter.getMaxCount() - presenter.getMediaList().size();
        // Opens an image-only gallery with GIFs allowed; the result arrives with request code 15.
        PictureSelector.create(this)
                .openGallery(com.luck.picture.lib.config.PictureMimeType.ofImage())
                .maxSelectNum(availableCount)
                .minSelectNum(1)
                .imageSpanCount(4)
                .selectionMode(2)
                .previewImage(true)
                .isCamera(false)
                .imageFormat(".png")
                .isZoomAnim(true)
                .sizeMultiplier(0.5f)
                .enableCrop(false)
                .compress(false)
                .hideBottomControls(true)
                .isGif(true)
                .minimumCompressSize(100)
                .openClickSound(true)
                .showCropFrame(true)
                .showCropGrid(true)
                .circleDimmedLayer(false)
                .forResult(15);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick changes nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 14) {        // 选择视频
            List<LocalMedia> images = PictureSelector.obtainMultipleResult(data);
            for (LocalMedia media : images) {
                presenter.getMediaList().add(media);
            }
            presenter.setMaxCount(1);
        } else if (requestCode == 15) { // 选择图片
            List<LocalMedia> videos = PictureSelector.obtainMultipleResult(data);
            for (LocalMedia media : videos) {
                presenter.getMediaList().add(media);
            }
            presenter.setMaxCount(6);
        } else if (requestCode == 909) { // 拍照
            File file = new File(capturePath);
            // Asks the media scanner to index the new photo so that it appears in the gallery.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            LocalMedia imageMedia = new LocalMedia();
            imageMedia.setPath(capturePath);
            // The bitmap is decoded only to read its size, then recycled at once to free its
            // memory.
            Bitmap bitmap = BitmapUtils.loadBitmapFromFile(capturePath);
            imageMedia.setWidth(bitmap.getWidth());
            imageMedia.setHeight(bitmap.getHeight());
            bitmap.recycle();
            presenter.getMediaList().add(imageMedia);
            presenter.setMaxCount(6);
        }
        // Refreshes the grid and the publish button after every successful result.
        onDataChanged(presenter.getMediaList().isEmpty());
        updateRightButtonColor();
    }

    @Override
    public void onDataChanged(boolean isEmpty) {
        // The isEmpty flag is not used; the whole grid is rebound.
        mediaAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPublished() {
        // The result is set 200 ms later through a Handler on the current thread's looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setResult();
            }
        }, 200);
    }


    private void updateRightButtonColor() {
        // Mirrors the publish check: other_color while there is nothing to publish, mainColor
        // otherwise.
        if (TextUtils.isEmpty(contentInput.getText().toString().trim())
                && presenter.getMediaList().size() == 0) {
            getBtnRight().setTextColor(getResources().getColor(R.color.other_color));
        } else {
            getBtnRight().setTextColor(getResources().getColor(R.color.mainColor));
        }
    }

    @Override
    protected BasePresenter getPresenter() {
        if (presenter == null) {
            presenter = new PublishMediaPresenter(this);
        }
        return presenter;
    }
}
