/*
 * Wraps the inflated text layout in an alert dialog titled with title. The caller sets title, text
 * and listener before the dialog is shown, since onCreateDialog reads them at that point.
 */
package app.shared.core.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.lansaza.timekeeper.R;

/**
 * Asks for one line of text, starting from text; OK hands the result to the listener.
 */
public class TextInputDialog extends DialogFragment {

    public interface TextInputListener {
        void onTextChanged(String text);
    }

    public String title;
    public String text;
    public TextInputListener listener;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = View.inflate(requireContext(), R.layout.dialog_text_input, null);
        final EditText editText = view.findViewById(R.id.textInputDialogEditText);
        // The starting text is set only on first creation, so on recreation the text the user
        // typed is not replaced by it.
        if (savedInstanceState == null) {
            editText.setText(text);
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(title)
                .setView(view)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // The raw text is passed on untrimmed and possibly empty; with no listener, OK
                    // only closes the dialog.
                    if (listener != null) {
                        listener.onTextChanged(editText.getText().toString());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
