/*
 * Builds a Volley RequestQueue with a DiskBasedCache in a "volley" folder under the app cache
 * directory. When no stack is given, it uses a HurlStack: plain, TLS with the platform's default
 * trust, or TLS that trusts one certificate read from a raw resource. The network and queue are
 * created once per factory instance and reused, so the stack, isSSL and certId matter only on the
 * first call.
 */
package com.lorrera.recruit.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class RequestQueueFactory {
	
	private BasicNetwork network;
    private RequestQueue requestQueue;

    /**
     * 使用系统默认信任的证书创建SSLSocketFactory
     */
    private SSLSocketFactory createDefaultSocketFactory() {
        SSLSocketFactory sslSocketFactory = null;
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key and trust managers make SSLContext use the platform defaults. Failure
            // returns null.
            sslContext.init(null, null, new SecureRandom());
            sslSocketFactory = sslContext.getSocketFactory();
            return sslSocketFactory;
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * load(null, null) initializes an empty keystore, which must happen before
     * setCertificateEntry. The loaded certificate becomes the only entry, under alias "ca".
     */
    private static KeyStore createKeyStore(Context context, int certId) throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException {
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        keyStore.load(null, null);
        Certificate trust = loadCertificate(context, certId);
        keyStore.setCertificateEntry("ca", trust);
        return keyStore;
    }

    /**
     * 只信任指定证书的SSLSocketFactory
     */
    private SSLSocketFactory createPinnedSocketFactory(Context context, int certId) {
        SSLSocketFactory sslSocketFactory = null;
        KeyStore keyStore = null;
        try {
            // Keystore or certificate errors are rethrown as IllegalStateException. Errors setting
            // up the trust manager or TLS context are printed and null is returned instead.
            keyStore = createKeyStore(context, certId);
        } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException e) {
            throw new IllegalStateException(e);
        }
        String algorithm = TrustManagerFactory.getDefaultAlgorithm();
        try {
            //初始化一个TrustManagerFactory,这将用于构造一个安全连接信任的TrustManager，如果请求的算法不可用则会抛出异常
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(algorithm);
            trustManagerFactory.init(keyStore);
            //SSLContext主要的工作只是使用一些TrustManager生成的TrustManagerFactory进行初始化
            SSLContext sslContext = SSLContext.getInstance("TLS");
            //其中第二个参数用于确定生成SSL连接“信任”的证书
            sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
            //最后使用SSLContext来生成一个SSLSocketFactory
            sslSocketFactory = sslContext.getSocketFactory();
            return sslSocketFactory;
        } catch (KeyManagementException | NoSuchAlgorithmException | KeyStoreException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Parses one X.509 certificate from the raw resource and returns null if parsing fails. The
     * stream is closed in finally whether or not parsing succeeds.
     */
    private static Certificate loadCertificate(Context context, int certId) {
        Certificate ca = null;
        InputStream inputStream = context.getResources().openRawResource(certId);
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            ca = certificateFactory.generateCertificate(inputStream);
        } catch (CertificateException e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ca;
    }

    /**
     * @param certId 证书文件的ID
     */
    public RequestQueue getRequestQueue(Context context, HttpStack stack, boolean isSSL, int certId) {
        File cacheDir = new File(context.getCacheDir(), "volley");

        try {
            String packageName = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            int versionCode = info.versionCode;
            String userAgent = packageName + "/" + versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        // A caller-supplied stack is used as given and skips all the TLS handling below.
        if (null == stack) {
            if (isSSL) {
                SSLSocketFactory sslSocketFactory;
                // A certId above 0 selects the single-certificate factory; 0 or less uses default
                // trust.
                if (certId > 0) {
                    sslSocketFactory = createPinnedSocketFactory(context, certId);
                } else {
                    sslSocketFactory = createDefaultSocketFactory();
                }
                stack = new HurlStack(null, sslSocketFactory);
            } else {
                stack = new HurlStack();
            }
        }

        // Once set, the network is kept, so a stack built on a later call is not used.
        if (null == network) {
            network = new BasicNetwork(stack);
        }

        if (null == requestQueue) {
            requestQueue = new RequestQueue(new DiskBasedCache(cacheDir), network);
        }
        // Called on every request. Volley's start stops any running dispatchers before starting
        // new ones.
        requestQueue.start();

        return requestQueue;
    }
}
