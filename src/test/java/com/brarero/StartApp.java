package com.brarero;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brarero.foh_100.R;
import com.brarero.sdk.ShadowTesterDevice;
import com.brarero.sdk.TesterHost;
import com.brarero.sdk.data.UserInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import standin.TesterStandIn;

/**
 * The README's start command: runs the app under Robolectric with the tester stand-in paired,
 * lets it connect and poll, saves a PNG of the window and prints the texts on screen. Another
 * activity is started on top of the connected app, once its main list is filled.
 *   mvn test -Dtest=StartApp [-Dactivity=class] [-Dextra.name=value] [-Dwait=seconds]
 *            [-Dscreenshot.file=path.png] [-Dtester.data=file.json]
 * Not in the plain test run (its name matches no test pattern).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowTesterDevice.class, qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        String launcher = info.activityInfo.name;
        intent.setClassName(app, launcher);
        String name = System.getProperty("activity", "");
        name = name.isEmpty() ? launcher : name.startsWith(".") ? app.getPackageName() + name : name;
        // the app started as the launcher starts it: the tester picked, the main list filled
        Activity activity = TesterHost.launch(Class.forName(launcher).asSubclass(Activity.class), intent);
        if (!name.equals(launcher)) {
            RecyclerView list = activity.findViewById(R.id.recyclerView);
            TesterHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0, 15000);
            intent = new Intent().setClassName(app, name);
            // an ONU of the stand-in for the screens that show one
            JSONObject onu = TesterStandIn.load().getJSONArray("onus").getJSONObject(0);
            onu.put("pppoeAccounts", onu.optJSONArray("pppoe") == null ? "" : onu.getJSONArray("pppoe").join(" ").replace("\"", ""));
            Bundle bundle = new Bundle();
            bundle.putParcelable("userinfo", new UserInfo(onu));
            intent.putExtras(bundle);
            for (String key : System.getProperties().stringPropertyNames()) {
                if (key.startsWith("extra.")) {
                    String value = System.getProperty(key);
                    if (value.matches("-?\\d+")) {
                        intent.putExtra(key.substring(6), Integer.parseInt(value));
                    } else {
                        intent.putExtra(key.substring(6), value);
                    }
                }
            }
            activity = TesterHost.start(Class.forName(name).asSubclass(Activity.class), intent);
        }
        TesterHost.waitFor(() -> false, -Long.getLong("wait", 6) * 1000);

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File(System.getProperty("screenshot.file", "target/screen.png"));
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("== " + name + ": screenshot " + out.getAbsolutePath());
        System.out.println("== texts on screen:");
        for (String text : TesterHost.texts(root)) {
            System.out.println(text);
        }
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            System.out.println("== dialog:");
            for (String text : TesterHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())) {
                System.out.println(text);
            }
        }
    }
}
