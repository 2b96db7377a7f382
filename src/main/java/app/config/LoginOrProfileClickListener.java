/*
 * Sends the user to the profile screen when AppConfig.loggedIn is set and to the login screen
 * otherwise. The flag is read on each click, so a login that sets it changes where the next tap
 * goes.
 */
package app.config;

import android.content.Intent;
import android.view.View;

import com.pelvodex.zybbname.LoginActivity;
import com.pelvodex.zybbname.LoginedActivity;

public final class LoginOrProfileClickListener implements View.OnClickListener {
  public final PoetryBrowseFragment browser;
  public LoginOrProfileClickListener(PoetryBrowseFragment browser) {
    this.browser = browser;
  }

  @Override
  public final void onClick(View view) {
    if (AppConfig.loggedIn==true) {
      Intent intent = new Intent(browser.requireContext(), LoginedActivity.class);
      browser.requireContext().startActivity(intent);
    }
    else {
      Intent intent = new Intent(browser.requireContext(), LoginActivity.class);
      browser.requireContext().startActivity(intent);
    }
  }
}
