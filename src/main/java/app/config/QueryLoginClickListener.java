/*
 * Sends the query page's login button to the member page or the login page. The choice depends on
 * the shared AppConfig login flag, read anew at each click.
 */
package app.config;

import android.content.Intent;
import android.view.View;

import com.pelvodex.zybbname.LoginActivity;
import com.pelvodex.zybbname.LoginedActivity;

public final class QueryLoginClickListener implements View.OnClickListener {
    /**
     * Held only to reach a context. requireContext throws if the fragment is no longer attached
     * when the button is clicked.
     */
    public final QueryFragment queryFragment;

    public QueryLoginClickListener(QueryFragment r) {
        queryFragment = r;
    }

    @Override
    public final void onClick(View view) {
        // Same routing as the guide page: logged-in users see their page, others the login page.
        if (AppConfig.loggedIn) {
            Intent intent = new Intent(queryFragment.requireContext(), LoginedActivity.class);

            queryFragment.requireContext().startActivity(intent);
        } else {
            Intent intent = new Intent(queryFragment.requireContext(), LoginActivity.class);

            queryFragment.requireContext().startActivity(intent);
        }
    }
}
