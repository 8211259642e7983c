/*
 * Installs itself as the process-wide handler for uncaught exceptions. On a crash it shows a toast
 * on a helper thread, adds a report to the crash log file and then kills the process. init must
 * run first: it stores the Context used for the toast and keeps the previous default handler.
 * uncaughtException calls handleException, which fills extraInfo through collectDeviceInfo and
 * then passes it to saveCrashLog.
 */
package com.lorrera.recruit.utils;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.widget.Toast;

import com.basic.file.FileUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class HttpManager implements Thread.UncaughtExceptionHandler {

    /**
     * Created eagerly, so getInstance always returns this same object.
     */
    private static HttpManager instance = new HttpManager();
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;
    /**
     * Filled by collectDeviceInfo and read by saveCrashLog. A HashMap keeps no order, so the pairs
     * are logged in no fixed order, and a later fill overwrites the same keys.
     */
    private Map<String, String> extraInfo = new HashMap<String, String>();
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

    private HttpManager() {
    }

    public static HttpManager getInstance() {
        return instance;
    }

    //自定义错误处理
    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }
        // Toast needs a Looper on the calling thread. This thread prepares its own and loops, so
        // the toast can show while the crashing thread goes on writing the log.
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                Toast.makeText(context, "很抱歉,程序出现异常,即将退出.", Toast.LENGTH_LONG).show();
                Looper.loop();
            }
        }.start();
        collectDeviceInfo(context);
        saveCrashLog(ex);
        return true;
    }

    /**
     * 保存错误日志
     **/
    private void saveCrashLog(Throwable ex) {
        // The report is built as: header, the file's previous contents, device key/value lines, a
        // separator, the timestamp followed by stack traces, and a closing separator. writeText
        // then replaces the file with the whole buffer, so older entries survive only because they
        // were read back in first.
        StringBuffer buf = new StringBuffer();
        buf.append("----------------当前crash日志所属App：示例全职App\n---------------");
        String result = "";
        try {
            result = FileUtils.readText(FilePaths.crashLogFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        buf.append(result);
        for (Map.Entry<String, String> entry : extraInfo.entrySet()) {
            buf.append(entry.getKey() + " :" + entry.getValue() + "\n");
        }
        buf.append("=========================\n");
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        // printStackTrace already lists the causes; this loop also prints each cause's own full
        // trace after it.
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String message = writer.toString();
        buf.append(dateFormat.format(new Date()) + message + "=========================");
        try {
            // A failed write is dropped, and the crash still ends the process.
            FileUtils.writeText(FilePaths.crashLogFile, buf.toString());
        } catch (Exception e2) {
        }
    }

    /**
     * 收集设备信息
     **/
    public void collectDeviceInfo(Context ctx) {
        // Any exception stops the filling, and entries put before it stay in the map.
        try {
            extraInfo.put("账号名称", AppPrefs.getLoginUserName());//登录用户名称
            // Appending "" turns a null name into the text "null", unlike the entry above.
            extraInfo.put("用户名", AppPrefs.getLoginUserName() + "");
            extraInfo.put("App版本名称", AppUtils.getVersionName());// 版本名称
            extraInfo.put("App版本号", AppUtils.getVersionCode() + ""); // 版本号
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            String osVersion = Build.VERSION.RELEASE;
            extraInfo.put("手机型号", manufacturer + " " + model);
            extraInfo.put("手机系统版本号", osVersion);
        } catch (Exception ex) {
            ex.getLocalizedMessage();
        }
    }

    /**
     * 初始化
     */
    public void init(Context context) {
        this.context = context;
        // The earlier handler is kept so that a crash with a null throwable can be passed on to
        // it.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // handleException returns false only for a null throwable. In that case the earlier
        // handler gets it if one exists; otherwise control falls to the else branch.
        if (!handleException(ex) && defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            try {
                // The pause gives the toast thread time to display before the process is killed.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
            }
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }


}
