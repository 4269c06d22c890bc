/*
 * Lets the user pick one image from the gallery, previews it, and uploads it through
 * ImageUploadPresenter. When the presenter reports the batch as sent, the dialog closes and opens
 * a BatchResultDialog. The chosen path lives in imagePath: showSelectedImage fills it and the
 * clear button resets it to empty. The picker is started on the owning activity with request code
 * 188, so the picked path has to be passed back in through showSelectedImage.
 */
package com.tordavel.app.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.dialog.BaseDialog;
import com.app.presenter.BasePresenter;
import com.app.presenter.ImageLoader;
import com.app.model.protocol.bean.Batch;
import com.luck.picture.lib.PictureSelector;
import com.tordavel.app.R;
import com.tordavel.app.presenter.ImageUploadPresenter;
import com.tordavel.app.view.BatchActionView;

public class SendImageDialog extends BaseDialog implements BatchActionView {

    private ImageUploadPresenter presenter;
    private ImageLoader imageLoader;
    /**
     * Null or empty means no image is chosen, and the send button refuses to upload in that case.
     */
    private String imagePath;

    private TextView lengthView;
    private ImageView imageView;
    /**
     * Kept so the picker can be started on an Activity rather than a plain Context.
     */
    private Activity activity2;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tv_start_group_send) {
                // Without a chosen image, a toast is shown and no upload request is made.
                if (TextUtils.isEmpty(imagePath)) {
                    showToast(R.string.please_select_image);
                    return;
                }
                presenter.uploadImage(imagePath);
            } else if (v.getId() == R.id.iv_close) {
                dismiss();
            } else if (v.getId() == R.id.iv_select_image) {
                selectImage();
            }else if (v.getId() == R.id.iv_select_close) {
                // Clearing restores the add placeholder, hides the clear button, empties the path
                // and resets the counter to 0/1.
                imageView.setImageResource(R.mipmap.icon_album_add);
                findViewById(R.id.iv_select_close).setVisibility(View.INVISIBLE);
                imagePath = "";
                lengthView.setText("0/1");
            }
        }
    };


    public SendImageDialog(Activity activity) {
        this(activity, R.style.base_dialog);
    }

    public SendImageDialog(Activity activity, int theme) {
        super(activity, theme);
        setContentView(R.layout.dialog_send_image);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        this.activity2 = activity;
        lengthView = (TextView) findViewById(R.id.tv_length);
        imageView = (ImageView) findViewById(R.id.iv_select_image);
        imageView.setOnClickListener(clickListener);
        // Marked selected so the send button shows its selected-state look from the start.
        findViewById(R.id.tv_start_group_send).setSelected(true);
        findViewById(R.id.tv_start_group_send).setOnClickListener(clickListener);
        findViewById(R.id.iv_close).setOnClickListener(clickListener);
        findViewById(R.id.iv_select_close).setOnClickListener(clickListener);
    }

    // 打开图片选择器
    protected void selectImage() {
        // Opens a single-image gallery pick with no camera, crop or compression; 188 is the
        // request code the activity will see with the result.
        PictureSelector.create(activity2).openGallery(com.luck.picture.lib.config.PictureMimeType.ofImage())
                .maxSelectNum(1).minSelectNum(1).imageSpanCount(4).selectionMode(1).previewImage(true).isCamera(false)
                .imageFormat(".png").isZoomAnim(true).sizeMultiplier(0.5F).enableCrop(false).compress(false).hideBottomControls(true).isGif(true).minimumCompressSize(100)
                .openClickSound(true).showCropFrame(true).showCropGrid(true).circleDimmedLayer(false)
                .forResult(188);
    }

    /**
     * Counterpart of the clear branch: stores the path, loads it into the preview, shows the clear
     * button and sets the counter to 1/1.
     */
    public void showSelectedImage(String path) {
        imagePath = path;
        imageLoader.displayImage(path, imageView);
        findViewById(R.id.iv_select_close).setVisibility(View.VISIBLE);
        lengthView.setText("1/1");
    }

    @Override
    public void onBatchSent(Batch batch) {
        // The dialog closes before the result dialog is created and shown with the sent batch.
        dismiss();
        BatchResultDialog resultDialog = new BatchResultDialog(getContext(), batch);
        resultDialog.show();
    }

    @Override
    protected BasePresenter getNetInfo() {
        // The presenter is created only once, but the image loader is replaced on every call.
        if (presenter == null)
            presenter = new ImageUploadPresenter(this);
        imageLoader = new ImageLoader(-1);
        return presenter;
    }
}
