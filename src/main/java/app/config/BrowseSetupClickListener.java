/*
 * Opens SetupActivity from the browse screen through the fragment's context; requireContext throws
 * if the fragment is no longer attached.
 */
package app.config;

import android.content.Intent;
import android.view.View;

import com.pelvodex.zybbname.SetupActivity;

public final class BrowseSetupClickListener implements View.OnClickListener {
  public final PoetryBrowseFragment browser;
  public BrowseSetupClickListener(PoetryBrowseFragment browser) {
    this.browser = browser;
  }

  @Override
  public final void onClick(View view) {
    Intent intent = new Intent(browser.requireContext(), SetupActivity.class);
    browser.requireContext().startActivity(intent);
  }
}
