/*
 * A full-width popup menu over the activity's content. Each of its eight buttons dismisses the
 * menu and then starts one activity; the login button picks LoginedActivity or LoginActivity from
 * AppConfig.loggedIn at click time. The constructor inflates the layout, sets the window options
 * and wires every button. show() then places the menu at the bottom of the content view, raised by
 * a fixed 60dp gap plus the navigation bar height on devices judged to have no hardware menu or
 * back key. The menu and back keys also close it.
 */
package app.config;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.pelvodex.zybbname.AboutActivity;
import com.pelvodex.zybbname.BaseActivity;
import com.pelvodex.zybbname.HelpActivity;
import com.pelvodex.zybbname.LoginActivity;
import com.pelvodex.zybbname.LoginedActivity;
import com.pelvodex.zybbname.PingActivity;
import com.pelvodex.zybbname.R;
import com.pelvodex.zybbname.RegActivity;
import com.pelvodex.zybbname.SetupActivity;
import com.pelvodex.zybbname.ShouActivity;
import com.pelvodex.zybbname.XiaoActivity;

public final class MainMenuPopup extends PopupWindow {
    /**
     * First child of the activity's content frame. It is used only as the parent view that show()
     * passes to showAtLocation.
     */
    public View anchorView;
    public BaseActivity activity;
    public Button xiaoButton;
    public Button shouButton;
    public Button loginButton;
    public Button aboutButton;
    public Button regButton;
    public Button helpButton;
    public Button setupButton;
    public Button pingButton;

    public MainMenuPopup(BaseActivity mainActivity) {
        super(mainActivity);

        this.activity = mainActivity;
        // The activity's content view must already be set; otherwise getChildAt(0) returns null.
        // Build the menu after setContentView.
        this.anchorView = ((ViewGroup) this.activity.findViewById(android.R.id.content)).getChildAt(0);

        LayoutInflater layoutInflater = LayoutInflater.from(this.activity);    //取得布局加载器
        // Inflated with a null root, so the layout root's own layout params are ignored. The width
        // and height set below decide the size.
        View view = layoutInflater.inflate(R.layout.main_menu, null);  //加载菜单布局

        setContentView(view);  //主要菜单popupwindow被载入
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);  //高度随内容而定
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);  //主view的宽度等于屏幕的宽度
        setFocusable(true);  //使弹出窗口可以获得焦点
        setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));  //设置背景色，意为窗口透明
        // The content view must be focusable for its key listener to receive the menu and back key
        // presses.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);

        view.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View keyView, int keyCode, KeyEvent event) {
                // Either key closes the menu. Returning false leaves the event unconsumed and
                // passes it on.
                if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK) {
                    MainMenuPopup.this.dismiss();
                }

                return false;
            }
        });
        setAnimationStyle(R.style.MenuPopupAnimation);
        update();

        shouButton = view.findViewById(R.id.menu_shou);
        regButton = view.findViewById(R.id.menu_reg);
        helpButton = view.findViewById(R.id.menu_help);
        setupButton = view.findViewById(R.id.menu_setup);
        aboutButton = view.findViewById(R.id.menu_about);
        loginButton = view.findViewById(R.id.menu_login);
        xiaoButton = view.findViewById(R.id.menu_xiao);
        pingButton = view.findViewById(R.id.menu_ping);

        // Each handler dismisses first, so the menu is gone before the new activity starts. It
        // then builds an explicit intent with setClass against the host activity.
        shouButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View clickedView) {
                MainMenuPopup.this.dismiss();
                Intent intent = new Intent();
                intent.setClass(activity, ShouActivity.class);
                activity.startActivity(intent);
            }
        });

        regButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View clickedView) {
                MainMenuPopup.this.dismiss();
                Intent intent = new Intent();
                intent.setClass(activity, RegActivity.class);
                activity.startActivity(intent);
            }
        });

        helpButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View clickedView) {
                MainMenuPopup.this.dismiss();
                Intent intent = new Intent();
                intent.setClass(activity, HelpActivity.class);
                activity.startActivity(intent);
            }
        });

        setupButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View clickedView) {
                MainMenuPopup.this.dismiss();
                Intent intent = new Intent();
                intent.setClass(activity, SetupActivity.class);
                activity.startActivity(intent);
            }
        });

        aboutButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View clickedView) {
                MainMenuPopup.this.dismiss();
                Intent intent = new Intent();
                intent.setClass(activity, AboutActivity.class);
                activity.startActivity(intent);
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View clickedView) {
                MainMenuPopup.this.dismiss();
                // Read at click time rather than at construction, so a login that happens after
                // the menu was built is picked up.
                if (AppConfig.loggedIn) {
                    Intent loginedIntent = new Intent();
                    loginedIntent.setClass(activity, LoginedActivity.class);
                    activity.startActivity(loginedIntent);
                } else {
                    Intent loginIntent = new Intent();
                    loginIntent.setClass(activity, LoginActivity.class);
                    activity.startActivity(loginIntent);
                }

            }
        });

        pingButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View clickedView) {
                MainMenuPopup.this.dismiss();
                Intent intent = new Intent();
                intent.setClass(activity, PingActivity.class);
                activity.startActivity(intent);
            }
        });

        xiaoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View clickedView) {
                MainMenuPopup.this.dismiss();
                Intent intent = new Intent();
                intent.setClass(activity, XiaoActivity.class);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Does nothing while the menu is already showing, so repeated calls cannot open a second
     * window.
     */
    public final void show() {
        if (!isShowing()) {
            boolean hasPermanentMenuKey = false;

            // NoSuchMethodError is caught for platforms lacking these calls. A failed check counts
            // as having no key, which adds the navigation bar height to the offset.
            try {
                hasPermanentMenuKey = ViewConfiguration.get(this.activity).hasPermanentMenuKey();
            } catch (NoSuchMethodError error) {
                hasPermanentMenuKey = false;
            }

            boolean hasBackKey = false;
            try {
                hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            } catch (NoSuchMethodError error) {
                hasBackKey = false;
            }

            // 没有实体菜单键和返回键时，为虚拟导航栏留出高度
            boolean hasNavigationBar = !hasPermanentMenuKey && !hasBackKey;
            int navigationBarHeight = 0;
            if (hasNavigationBar) {
                Resources resources = this.activity.getResources();
                // The navigation_bar_height dimen is looked up by name at runtime because it is
                // not a public android.R constant.
                navigationBarHeight = resources.getDimensionPixelSize(resources.getIdentifier("navigation_bar_height", "dimen", "android"));
            }

            // Converts 60dp to pixels, rounding by adding 0.5 before truncating. At density 2.0
            // this gives 120.5, so 120 px; at 2.625 it gives 158.0, so 158 px.
            int bottomOffset = (int) (60.0F * this.activity.getResources().getDisplayMetrics().density + 0.5F);
            // Gravity.BOTTOM with this y offset lifts the menu's bottom edge that many pixels
            // above the screen bottom. With an x of 0 and full width, the menu spans the screen.
            this.showAtLocation(this.anchorView, Gravity.BOTTOM, 0, bottomOffset + navigationBarHeight);
        }
    }
}
