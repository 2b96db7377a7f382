/*
 * Moves on to ScqmS2Activity from the browse screen. When the poetry check box is ticked, a poem
 * must be open in the detail view first; otherwise an alert is shown and nothing starts. The
 * extras carry the check state and the poem id last set by PoemItemClickListener.
 */
package app.config;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;


import com.pelvodex.zybbname.ScqmS2Activity;

public final class StartPoemClickListener implements View.OnClickListener {
  public final PoetryBrowseFragment browser;
  public StartPoemClickListener(PoetryBrowseFragment browser) {
    this.browser = browser;
  }

  @Override
  public final void onClick(View view) {
    if (browser.poetryCheck.isChecked() && browser.detailView.getVisibility()!=View.VISIBLE) {
      AlertHelper.show(new AlertDialog.Builder(browser.requireContext()), "温馨提示", "请选择好诗词，再点下一步!", "确定", null);
    }
    else {
      Intent intent = new Intent();
      intent.putExtra("ischeck", browser.poetryCheck.isChecked());
      intent.putExtra("poeid", browser.poetryId); //当前选中的诗词编号
      intent.setClass(browser.requireContext(), ScqmS2Activity.class);
      browser.requireContext().startActivity(intent);
    }
  }
}
