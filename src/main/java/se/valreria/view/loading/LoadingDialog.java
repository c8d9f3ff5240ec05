/*
 * A dialog fragment that shows the loader layout and cannot be cancelled by the user, so the code
 * that shows it must also dismiss it.
 */
package se.valreria.view.loading;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import se.valreria.R;

public class LoadingDialog extends DialogFragment {

    public LoadingDialog() {
        // The style and cancelable flag are set in the constructor, before the dialog is created.
        configure();
    }

    private void configure() {
        this.setCancelable(false);
        this.setStyle(-1, R.style.LoaderDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.loader_dialog, container, false);
    }
}
