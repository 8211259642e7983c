/*
 * Builds a Volley RequestQueue whose HTTP stack can be given by the caller or created here. A
 * created stack is either plain HURL, HTTPS that uses the platform's default trust, or HTTPS that
 * trusts only a certificate loaded from a raw resource. The BasicNetwork and the queue are each
 * created once per factory instance and reused, with a disk cache in the app's "volley" cache
 * directory. The same queue is started and returned on every call.
 */
package com.app.lorrera.utils;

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

/**
 * 工厂， 用来创建RequestQueue，可以在匹配过证书的情况下自动支持HTTPS请求
 *
 */
public class RequestQueueFactory {

    /**
     * Once these are set, later calls reuse them. Any different stack or certificate passed to
     * newRequestQueue afterwards has no effect on them.
     */
    private RequestQueue requestQueue;
    private BasicNetwork network;

    // 使用系统默认的证书校验
    private SSLSocketFactory createDefaultSocketFactory() {
        SSLSocketFactory ssf = null;
        try {
            SSLContext ctx = SSLContext.getInstance("TLS");
            // Null key and trust managers make the TLS context fall back to the platform's default
            // managers.
            ctx.init(null, null, new SecureRandom());
            ssf = ctx.getSocketFactory();
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            e.printStackTrace();
        }
        return ssf;
    }

    private static KeyStore loadKeyStore(Context mContext, int certResId) throws KeyStoreException, CertificateException,
            NoSuchAlgorithmException, IOException {

        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with nulls creates an empty key store, which then holds only the one certificate
        // added under the alias "ca".
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", loadCertificate(mContext, certResId));

        return keyStore;
    }

    private SSLSocketFactory createSocketFactoryFromCertificate(Context mContext, int certResId) {
        KeyStore keyStore = null;
        try {
            // A failure while building the key store is rethrown unchecked. A failure while
            // building the SSL context below is only printed, and null is returned instead.
            keyStore = loadKeyStore(mContext, certResId);
        } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException e) {
            throw new IllegalStateException(e);
        }

        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = null;
        try {
            tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            SSLContext ctx = SSLContext.getInstance("TLS");
            // The trust managers are built from the single-certificate store, so only servers
            // whose chains lead to that certificate are accepted.
            ctx.init(null, tmf.getTrustManagers(), null);

            return ctx.getSocketFactory();
        } catch (KeyManagementException | NoSuchAlgorithmException | KeyStoreException e) {
            e.printStackTrace();
        }

        return null;
    }

    private static Certificate loadCertificate(Context mContext, int certResId) {
        InputStream inputStream = mContext.getResources().openRawResource(certResId);

        Certificate ca = null;
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            ca = cf.generateCertificate(inputStream);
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

    public RequestQueue newRequestQueue(Context mContext, HttpStack stack, boolean httpsEnable, int certResId) {

        File cacheDir = new File(mContext.getCacheDir(), "volley");

        try {

            String packageName = mContext.getPackageName();

            PackageInfo info = mContext.getPackageManager().getPackageInfo(packageName, 0);

            String userAgent = packageName + "/" + info.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
        }

        if (stack == null) {
            if (httpsEnable) {
                SSLSocketFactory sslFactory;

                // Resource ids are positive, so 0 or a negative value selects the platform's
                // default trust instead of a bundled certificate.
                if (certResId > 0) {
                    sslFactory = createSocketFactoryFromCertificate(mContext, certResId);
                } else {
                    sslFactory = createDefaultSocketFactory();
                }

                // The null first argument means no URL rewriter is applied. The socket factory is
                // used for HTTPS connections.
                stack = new HurlStack(null, sslFactory);
            } else {
                stack = new HurlStack();
            }
        }

        if (network == null) {
            network = new BasicNetwork(stack);
        }

        if (requestQueue == null) {
            requestQueue = new RequestQueue(new DiskBasedCache(cacheDir), network);
        }

        requestQueue.start();

        return requestQueue;

    }

}
