/*
 * Holds a process-wide Alibaba Cloud OSS client built from the endpoint and key pair carried in an
 * OssBean. The constructor stores the context and bean in static fields, and init reads them back
 * to build the static oss client. The constructor must therefore run before init, and init must
 * run before oss is used. getInstance creates an instance from the current static context and bean
 * when none exists yet.
 */
package com.welvaza.agent.main.me.activity;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.welvaza.agent.AppConfig;
import com.welvaza.agent.main.me.bean.OssBean;

public class OssClientClass {
    public static OssClientClass ossClient;
    public static OSS oss;
    public static Context mContext;
    public static OssBean bean;

    public static OssClientClass getInstance(){
        if(ossClient == null) {
            // Double-checked creation locked on AppConfig.class; the second null check inside the
            // lock stops two threads from both creating an instance.
            synchronized (AppConfig.class) {
                if (ossClient == null) {
                    ossClient = new OssClientClass(mContext,bean);
                }
            }
        }
        return ossClient;
    }

    /**
     * Overwrites the shared static bean and context, so each later init uses the newest values; it
     * does not set ossClient itself.
     */
    public OssClientClass(Context context,OssBean ossBean){
        bean = ossBean;
        mContext = context;
    }

    public void init(){
        String endpoint = bean.getData().getEndPoint();
        OSSPlainTextAKSKCredentialProvider credentialProvider =
                new OSSPlainTextAKSKCredentialProvider(bean.getData().getAccessKeyId(), bean.getData().getAccessKeySecret());
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
        conf.setSocketTimeout(15 * 1000); // socket超时15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
        conf.setMaxErrorRetry(2); // 失败后最大重试2次

        // Replaces any earlier static client, so calling init again rebuilds oss with the current
        // bean's endpoint and keys.
        oss = new OSSClient(mContext,endpoint,credentialProvider,conf);

    }
}
