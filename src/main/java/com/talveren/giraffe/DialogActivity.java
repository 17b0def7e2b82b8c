package com.talveren.giraffe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

public class DialogActivity extends FragmentActivity {

    /**
     * Count of dialog tags handed out since the last reset; onActivityResult walks tags 0 to
     * number minus 1.
     */
    private static int number;
    /**
     * Static, so the dialog survives only as long as the process does.
     */
    private static DialogFragment dialog;
    
    public static void setDialogToShow(DialogFragment dialog) {
        DialogActivity.dialog = dialog;
    }

    /**
     * Shows dialog {@code dialog} in activity {@code activity}.
     * {@link DialogFragment#show(FragmentTransaction, String)} will be called to show the dialog.
     * 
     * If {@code activity} is {@link FragmentActivity} activity {@code dialog} will be shown in it.
     * Otherwise {@code dialog} will be shown in activity of class DialogActivity.
     * 
     * @param activity
     * @param dialog
     */
    public static void show(Activity activity, DialogFragment dialog) {
        // The counter is reset only when no dialog is showing, so stacked dialogs keep distinct
        // tags.
        if (activity instanceof FragmentActivity) {
            if (!isDialogShowing((FragmentActivity) activity)) {
                DialogActivity.number = 0;
            }
            showDialog((FragmentActivity) activity, dialog);
        } else {
            DialogActivity.setDialogToShow(dialog);
            DialogActivity.number = 0;
            activity.startActivity(new Intent(activity, DialogActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle inState) {
        super.onCreate(inState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // On re-creation with a dialog still showing, the fragment manager restores it, so it is
        // not shown again.
        if (inState == null || !inState.getBoolean("showing")) {
            showDialog(this, DialogActivity.dialog);
        }
        
        // Finishes the activity once the back stack no longer holds the first dialog.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            
            @Override
            public void onBackStackChanged() {
                if (!DialogActivity.isDialogShowing(DialogActivity.this)) {
                    DialogActivity.this.finish();
                }
            }
        });
        
        
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("showing", isDialogShowing(this));
    }
    
    private static boolean isDialogShowing(FragmentActivity activity) {
        // Only tag 0 is checked, so this reports whether the first dialog of the current run is
        // present.
        return activity.getSupportFragmentManager().findFragmentByTag("dialogActivity" + 0) != null;
    }
    
    private static void showDialog(FragmentActivity activity, DialogFragment dialog) {
        FragmentManager manager = activity.getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Back stack entry lets the back key dismiss the dialog and fire the listener above.
        ft.addToBackStack(null);
        
        dialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // Post-increment: the first dialog gets tag "dialogActivity0", the next "dialogActivity1".
        dialog.show(ft, "dialogActivity" + DialogActivity.number++);
    }

    /**
     * Activity result may happen even after cancel or fail.
     * All dialogs shown by DialogActivity are called. It may cause a problem when more
     * than one dialog are available. Although activity result is returned to all dialogs,
     * only one of dialogs would be expecting result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the result to every tagged dialog still present, since the requesting one is
        // not known.
        for (int i = 0; i < DialogActivity.number; i++) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("dialogActivity" + i);
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
