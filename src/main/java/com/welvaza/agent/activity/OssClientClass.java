/*
 * Holds one process-wide OSS client built from server-supplied configuration, with all state in
 * static fields. The constructor stores the Context and FormBean, and getInstance lazily creates
 * the single instance from those stored values. init must then be called to build the client into
 * oss before anything reads it.
 */
package com.welvaza.agent.activity;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.welvaza.agent.AppConfig;
import com.welvaza.agent.bean.FormBean;

public class OssClientClass {
    public static OSS oss;
    public static OssClientClass ossClient;
    public static FormBean bean;
    public static Context mContext;

    public static OssClientClass getInstance() {
        if (ossClient == null) {
            // Double-checked creation locked on AppConfig.class. If the constructor has never run,
            // the instance is built with a null context and bean.
            synchronized (AppConfig.class) {
                if (ossClient == null) {
                    ossClient = new OssClientClass(mContext, bean);
                }
            }
        }
        return ossClient;
    }

    public OssClientClass(Context context, FormBean formBean) {
        OssClientClass.bean = formBean;
        OssClientClass.mContext = context;
    }

    public void init() {
        // Endpoint, key id and secret all come from bean's OSS config, so bean must already be
        // set. Each call replaces oss with a new client.
        String endpoint = bean.getData().getOssConfig().getEndPoint();
        OSSPlainTextAKSKCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(bean.getData().getOssConfig().getAccessKeyId(),
                bean.getData().getOssConfig().getAccessKeySecret());
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
        conf.setSocketTimeout(15 * 1000); // socket超时15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
        conf.setMaxErrorRetry(2); // 失败后最大重试次数2次
        oss = new OSSClient(mContext, endpoint, credentialProvider, conf);
    }
}
