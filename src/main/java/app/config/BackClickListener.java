/*
 * Steps the browse screen back one level by checking which of the four views is visible, starting
 * from the top. Authors return to dynasties, poems return to authors, and anything else, meaning
 * the detail view, returns to the poem list. At the dynasty level it only shows a toast. The check
 * order assumes exactly one view is visible at a time.
 */
package app.config;

import android.view.View;
import android.widget.Toast;

public final class BackClickListener implements View.OnClickListener {
  public final PoetryBrowseFragment browser;
  public BackClickListener(PoetryBrowseFragment browser) {
    this.browser = browser;
  }

  @Override
  public final void onClick(View view) {
    if (browser.dynastyList.getVisibility()==View.VISIBLE) {
      Toast.makeText(browser.requireContext(), "已经在最上层，不能再返回", Toast.LENGTH_SHORT).show();
    }
    else if (browser.authorList.getVisibility()==View.VISIBLE) {
      browser.dynastyList.setVisibility(View.VISIBLE);
      browser.authorList.setVisibility(View.GONE);
      browser.poemList.setVisibility(View.GONE);
      browser.detailView.setVisibility(View.GONE);
    }
    else if (browser.poemList.getVisibility()==View.VISIBLE) {
      browser.dynastyList.setVisibility(View.GONE);
      browser.authorList.setVisibility(View.VISIBLE);
      browser.poemList.setVisibility(View.GONE);
      browser.detailView.setVisibility(View.GONE);
    }
    else {
      browser.dynastyList.setVisibility(View.GONE);
      browser.authorList.setVisibility(View.GONE);
      browser.poemList.setVisibility(View.VISIBLE);
      browser.detailView.setVisibility(View.GONE);
    }
  }
}
