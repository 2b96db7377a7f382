/*
 * Opens SetupActivity on each click from the host fragment's context. requireContext() throws if
 * the fragment is not attached when the click arrives.
 */
package app.config;

import android.content.Intent;
import android.view.View;

import com.pelvodex.zybbname.SetupActivity;

public final class SetupClickListener implements View.OnClickListener {
    public final PoemFormFragment host;

    public SetupClickListener(PoemFormFragment host) {
        this.host = host;
    }

    public final void onClick(View view) {
        Intent intent = new Intent(this.host.requireContext(), SetupActivity.class);
        this.host.requireContext().startActivity(intent);
    }
}
