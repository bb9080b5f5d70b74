package app.ads;

import android.content.Context;

import learn.to.draw.glow.animal.R;

/**
 * After a save: a new work (positive), My works (negative), or share (the share button).
 */
public class SaveDoneDialog extends BaseDialog {
    /**
     * The dialog_save_done layout supplies the views; this class adds no behaviour.
     */
    public SaveDoneDialog(Context context) {
        super(context, R.layout.dialog_save_done);
    }
}
