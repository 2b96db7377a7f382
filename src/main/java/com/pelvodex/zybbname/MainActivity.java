/*
 * Runs the app's startup on the main screen. On first launch it builds the SQLite database from a
 * one-statement-per-line script in the assets. It then loads the single settings row into static
 * AppConfig fields and sets isDbReady. When the stored auto-login flag and a user name are
 * present, it logs in on a background thread and applies the result on the UI thread. It wires
 * five bottom-bar buttons to five fragments swapped by showPage, opens the menu popup from a bar
 * button or the menu key, asks for privacy consent until it is recorded, and confirms before
 * exiting on back.
 */
package com.pelvodex.zybbname;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.config.AppConfig;
import app.config.DatabaseHelper;
import app.config.ExitDialogListener;
import app.config.FormFragment;
import app.config.InfoFragment;
import app.config.MainMenuPopup;
import app.config.PoemFormFragment;
import app.config.PoetryBrowseFragment;
import app.config.PrivacyAgreeListener;
import app.config.QueryFragment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 主界面：首次启动的隐私协议、建库、读取设置，底部栏切换五个页面和弹出菜单
 */
public class MainActivity extends BaseActivity {
    public AlertDialog privacyDialog;
    public MainMenuPopup menuPopup;
    public Fragment[] pages;
    public Button[] pageButtons;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // 数据库放在应用自己的databases目录，不存在时用assets中的db.sql建库
        AppConfig.databaseDir = getDatabasePath(AppConfig.databaseFileName).getParent() + "/";
        File dbFile = new File(AppConfig.databaseDir + AppConfig.databaseFileName);
        if (!dbFile.exists()) {
            // The directory is created first so the database file can be created inside it on a
            // fresh install.
            dbFile.getParentFile().mkdirs();
            DatabaseHelper helper = new DatabaseHelper();
            helper.open();
            // All script statements run in one transaction. If reading fails, endTransaction runs
            // without setTransactionSuccessful, so nothing is committed, and the IOException is
            // rethrown unchecked.
            helper.database.beginTransaction();
            try {
                // db.sql每行一条SQL语句
                BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open("db.sql"), "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    // Blank lines are skipped and any other line goes whole to execSQL, which runs
                    // one statement, so a statement cannot span lines.
                    if (line.trim().length() > 0) {
                        helper.database.execSQL(line);
                    }
                }
                reader.close();
                helper.database.setTransactionSuccessful();
            } catch (IOException e) {
                throw new RuntimeException(e);
            } finally {
                helper.database.endTransaction();
            }
            helper.close();
        }

        // 读取设置，与SetupActivity保存时写入AppConfig的方式相同
        DatabaseHelper helper = new DatabaseHelper();
        helper.open();
        // Only the row with setupID=1 is read, and moveToFirst's result is not checked, so startup
        // relies on that row existing.
        Cursor cursor = helper.query("select mzk,nspeed,isAutoLogin,dusr,dpwd from tb_setup where setupID=1");
        cursor.moveToFirst();
        // mzk picks a column name by index: 0 gives uc, 1 gives us, 2 gives an empty string. Any
        // other stored value throws ArrayIndexOutOfBoundsException.
        String[] arrType = {"uc", "us", ""};
        AppConfig.formSelection = cursor.getInt(0);
        AppConfig.charSetColumn = arrType[cursor.getInt(0)];
        AppConfig.nameDelay = cursor.getInt(1);
        // The isAutoLogin column goes into debugMode as a boolean; any non-zero value counts as
        // on.
        AppConfig.debugMode = cursor.getInt(2) != 0;
        AppConfig.lastMessage = cursor.getString(3);
        AppConfig.cachedPayload = cursor.getString(4);
        cursor.close();
        helper.close();
        // Set only after the cursor and helper are closed, once every settings field is filled.
        AppConfig.isDbReady = true;

        // 自动登录：用保存的用户名和密码在后台登录，与LoginActivity相同；失败时保持未登录
        if (AppConfig.debugMode && AppConfig.lastMessage.trim().length() > 0) {
            final String usr = AppConfig.lastMessage.trim(), pwd = AppConfig.cachedPayload.trim();
            // The post runs off the main thread, and only its result is handled back on the UI
            // thread.
            new Thread() {
                @Override
                public void run() {
                    // The reply is split on |, and the login is applied only when the first field
                    // is exactly ok. Any other first field leaves the login state unchanged.
                    final String[] rs_res = LoginActivity.post(MainActivity.this, AppConfig.encodedBlobB, 111, usr, pwd).split("\\|");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (rs_res[0].equals("ok")) {
                                LoginActivity.loggedIn(rs_res, usr, pwd);
                            }
                        }
                    });
                }
            }.start();
        }

        // 底部栏：五个页面按钮和菜单按钮
        pages = new Fragment[] {new FormFragment(), new PoetryBrowseFragment(), new PoemFormFragment(), new QueryFragment(), new InfoFragment()};
        pageButtons = new Button[] {findViewById(R.id.main_tab_form), findViewById(R.id.main_tab_poetry),
                findViewById(R.id.main_tab_poem), findViewById(R.id.main_tab_query), findViewById(R.id.main_tab_info)};
        // One shared listener finds the clicked button by identity and shows the page at the same
        // index. For example, the third button shows PoemFormFragment at index 2.
        View.OnClickListener pageListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < pageButtons.length; i++) {
                    if (pageButtons[i] == v) {
                        showPage(i);
                    }
                }
            }
        };
        for (Button button : pageButtons) {
            button.setOnClickListener(pageListener);
        }
        // The app opens on FormFragment at index 0.
        showPage(0);

        menuPopup = new MainMenuPopup(this);
        Button menuButton = findViewById(R.id.main_tab_menu);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuPopup.show();
            }
        });

        // 首次启动显示隐私协议，同意后不再询问
        if (!getSharedPreferences("privacy", 0).getBoolean("agree", false)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("隐私政策");
            builder.setMessage("欢迎使用本应用！请您在使用前仔细阅读《隐私政策》，点“查看”可阅读全文。您点击“同意”即表示已阅读并同意《隐私政策》；若不同意，将退出应用。");
            // Back or an outside touch cannot dismiss it, so the user has to pick one of the
            // buttons.
            builder.setCancelable(false);
            builder.setPositiveButton("同意", new PrivacyAgreeListener(this));
            builder.setNegativeButton("不同意", new ExitDialogListener(this));
            // getButton returns null until the dialog is shown, so the neutral button gets its
            // real listener only after builder.show().
            builder.setNeutralButton("查看", null);
            privacyDialog = builder.show();
            // 查看隐私政策时对话框保持打开
            privacyDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(MainActivity.this, PrivacyActivity.class));
                }
            });
        }
    }

    // 显示第index个页面，其余页面收起；页面每次显示时重建视图，读取最新的AppConfig
    public final void showPage(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < pages.length; i++) {
            if (i == index) {
                // A page shown before and then hidden is detached, so attaching it rebuilds its
                // view. A page never shown is added to main_container once.
                if (pages[i].isDetached()) {
                    transaction.attach(pages[i]);
                } else if (!pages[i].isAdded()) {
                    transaction.add(R.id.main_container, pages[i]);
                }
            } else if (pages[i].isAdded()) {
                // 收起的页面不保存控件状态，再显示时由页面自己从AppConfig填写
                ViewGroup root = (ViewGroup) pages[i].getView();
                for (int c = 0; c < root.getChildCount(); c++) {
                    // Turning this off on each direct child also skips that child's descendants,
                    // because the parent does not dispatch state saving into a disabled child.
                    root.getChildAt(c).setSaveFromParentEnabled(false);
                }
                // Detach keeps the fragment instance and its fields but destroys its view.
                transaction.detach(pages[i]);
            }
        }
        // commitNow applies the change at once, so the shown page's view exists when showPage
        // returns. Calling it again with the same index changes nothing.
        transaction.commitNow();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // 在账户页面点了“退出应用”
        if (AppConfig.exitRequested) {
            AppConfig.exitRequested = false;
            finish();
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware menu key opens the same popup as the bar button; returning true consumes
        // the key.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            menuPopup.show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onBackPressed() {
        // The default back handling is never called, so pressing back alone does not finish the
        // activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("温馨提示");
        builder.setMessage("确定要退出应用吗？");
        builder.setPositiveButton("退出", new ExitDialogListener(this));
        builder.setNegativeButton("取消", null);
        builder.show();
    }
}
