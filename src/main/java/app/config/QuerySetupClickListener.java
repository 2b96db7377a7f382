/*
 * Starts the settings activity from the query page using the fragment's context, which has to be
 * attached at click time.
 */
package app.config;

import android.content.Intent;
import android.view.View;

import com.pelvodex.zybbname.SetupActivity;

// 设置按钮事件：跳转到设置页面
public final class QuerySetupClickListener implements View.OnClickListener {
    public final QueryFragment queryFragment;

    public QuerySetupClickListener(QueryFragment t) {
        queryFragment = t;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(queryFragment.requireContext(), SetupActivity.class);
        queryFragment.requireContext().startActivity(intent);
    }
}
