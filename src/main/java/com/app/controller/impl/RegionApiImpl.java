/*
 * Sends region, upload and payment requests to the backend, building URLs with RuntimeData.getURL
 * and sending them through HTTPCaller. Most methods hand the parsed response to a DataCallback.
 * uploadFile instead blocks and returns a value. It first asks the backend for temporary Alibaba
 * Cloud OSS credentials, a bucket and a target object name. It then uploads the local file with
 * the OSS client and returns that object name.
 */
package com.app.controller.impl;

import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.app.controller.DataCallback;
import com.app.controller.RegionApi;
import com.app.model.RuntimeData;
import com.app.model.net.HTTPCaller;
import com.app.model.net.NameValuePair;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.PaymentsP;
import com.app.model.protocol.ProvinceListP;
import com.app.model.protocol.bean.AliOss;
import com.app.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

public class RegionApiImpl implements RegionApi {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static RegionApiImpl instance;

    protected RegionApiImpl() {
    }

    public static RegionApi getInstance() {
        if (instance == null) {
            instance = new RegionApiImpl();
        }

        return instance;
    }

    @Override
    public void loadProvinces(DataCallback<ProvinceListP> callback) {
        String url = RuntimeData.getInstance().getURL("/api/provinces");
        HTTPCaller.Instance().get(ProvinceListP.class, url, callback);
    }

    /**
     * 上传文件，成功时返回上传后的文件名，失败时返回空字符串
     */
    @Override
    public String uploadFile(String path) {
        // Blocks the calling thread through both the prepare request and the upload, so it must
        // run off the main thread.
        String url = RuntimeData.getInstance().getURL("/upload/prepare");
        // Only the file name part of the path goes to the prepare endpoint; the full local path is
        // used later as the upload source.
        String file = FileUtil.getFileName(path);
        url += "?filename=" + file;
        AliOss result = HTTPCaller.Instance().getSync(AliOss.class, url);
        // A null prepare response ends the upload before any OSS client is built.
        if (result == null) {
            return "";
        }
        String endpoint = result.getEndpoint();
        // The temporary key pair and security token come from the prepare response, so a new
        // client and provider are built for every upload.
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(
                result.getAccess_key_id(),
                result.getAccess_key_secret(), result.getSecurity_token());


        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时
        conf.setSocketTimeout(15 * 1000); // socket超时
        conf.setMaxConcurrentRequest(5); // 最大并发请求数
        conf.setMaxErrorRetry(2); // 失败后最大重试次数
        OSS oss = new OSSClient(RuntimeData.getInstance().getContext(), endpoint, credentialProvider, conf);

        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest(
                result.getBucket(),
                result.getUpload_filename(), path);

        try {
            // putObject throws on failure rather than returning, so reaching the logging below
            // means the object was stored.
            PutObjectResult putResult = oss.putObject(put);
            //请求成功
            Log.d("PutObject", "UploadSuccess");
            Log.d("ETag", putResult.getETag());
            Log.d("RequestId", putResult.getRequestId());
            // Returns the object name assigned by the prepare response, not the local file name,
            // so callers keep the remote key.
            return result.getUpload_filename();
        } catch (ClientException clientException) {
            // 本地异常如网络异常等
            clientException.printStackTrace();
        } catch (ServiceException serviceException) {
            // 服务异常
            Log.e("RequestId", serviceException.getRequestId());
            Log.e("ErrorCode", serviceException.getErrorCode());
            Log.e("HostId", serviceException.getHostId());
            Log.e("RawMessage", serviceException.getRawMessage());
        }
        // Both exception paths fall through to here, and only the logs tell a local failure from a
        // service failure.
        return "";
    }

    @Override
    public void getPayments(String url, DataCallback<PaymentsP> callback) {
        // The payment url from the web page is requested as it is.
        HTTPCaller.Instance().get(PaymentsP.class, url, callback);
    }

    /**
     * Posts the four payment error fields as form parameters to the payments error path.
     */
    @Override
    public void reportPaymentError(String paymentType, String paymentId, String errorNo, String errorText, DataCallback<GeneralResultP> callback) {
        String url = RuntimeData.getInstance().getURL("/api/payments/error");
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("payment_type", paymentType));
        params.add(new NameValuePair("payment_id", paymentId));
        params.add(new NameValuePair("error_no", errorNo));
        params.add(new NameValuePair("error_info", errorText));
        HTTPCaller.Instance().post(GeneralResultP.class, url, params, callback);
    }
}
