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
import com.app.model.protocol.PaymentsP;
import com.app.model.protocol.ProvinceListP;
import com.app.model.protocol.bean.AliOss;
import com.app.util.FileUtil;

public class RegionApiImpl implements RegionApi {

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
    public String getRegionName(String path) {
        // Synchronous call: this method blocks on both the prepare request and the upload, so it
        // must not run on the main thread.
        String url = RuntimeData.getInstance().getURL("/upload/prepare");
        String file = FileUtil.getFileName(path);
        url += "?filename=" + file;
        // The server returns a temporary token and the target bucket and object name for this one
        // upload.
        AliOss result = HTTPCaller.Instance().getSync(AliOss.class, url);
        // Callers get an empty string on any failure, including when prepare returns nothing.
        if (result == null) {
            return "";
        }
        String endpoint = result.getEndpoint();
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(
                result.getAccess_key_id(),
                result.getAccess_key_secret(), result.getSecurity_token());


        // Fifteen-second connect and socket timeouts, at most 5 concurrent requests and 2 retries
        // after a failure.
        ClientConfiguration conf = new ClientConfiguration();
        conf.c(15 * 1000); // 连接超时
        conf.b(15 * 1000); // socket超时
        conf.a(5); // 最大并发请求数
        conf.d(2); // 失败后最大重试次数
        OSS oss = new OSSClient(RuntimeData.getInstance().getContext(), endpoint, credentialProvider, conf);

        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest(
                result.getBucket(),
                result.getUpload_filename(), path);

        try {
            PutObjectResult putResult = oss.putObject(put);
            //请求成功
            Log.d("PutObject", "UploadSuccess");
            Log.d("ETag", putResult.d());
            Log.d("RequestId", putResult.a());
            // The returned name is the server-chosen object name, not the local file name.
            return result.getUpload_filename();
        } catch (ClientException clientException) {
            // 本地异常如网络异常等
            clientException.printStackTrace();
        } catch (ServiceException serviceException) {
            // 服务异常
            Log.e("RequestId", serviceException.c());
            Log.e("ErrorCode", serviceException.b());
            Log.e("HostId", serviceException.d());
            Log.e("RawMessage", serviceException.e());
        }
        return "";
    }

    @Override
    public void loadCities(String province_id, DataCallback<PaymentsP> callback) {
        // province_id is passed directly as the request URL, not as a parameter.
        HTTPCaller.Instance().get(PaymentsP.class, province_id, callback);
    }
}
