/*
 * Shows a no-title dialog with two spinners, one for a tasbih choice and one for a count of 33 or
 * 99, and reports the pick to a TasbihListener. Callers must call setTasbihAndCount before the
 * dialog is built, because onCreateDialog preselects both spinners from those fields; setListener
 * is optional. onCreate fills the item lists and adapters, onCreateDialog inflates the layout and
 * attaches them, and the OK button turns the selected positions back into a TasbihEnum and an int.
 */
package unnamed;

import android.support.v7.app.AlertDialog;
import android.support.v4.app.DialogFragment;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.soltalor.waktusholat.R;
import com.soltalor.waktusholat.model.TasbihEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog for choosing the tasbih and its count
 */
public class TasbihDialog extends DialogFragment {

    /**
     * Spinner labels; their order defines the indexes that tasbihPosition and countPosition
     * return.
     */
    List<String> countItems;
    List<String> tasbihItems;

    TasbihEnum tasbih;

    int count;

    public interface TasbihListener {
        void onConfirm(TasbihEnum tasbih, int count);

        void onCancel();
    }

    TasbihListener listener;

    ArrayAdapter<String> countAdapter;
    ArrayAdapter<String> tasbihAdapter;

    Spinner countSpinner;
    Spinner tasbihSpinner;


    public TasbihDialog() {
        countItems = new ArrayList<>();
        tasbihItems = new ArrayList<>();
    }

    /**
     * Maps tasbih to its spinner index in the same order the labels are added in onCreate; any
     * other value, including OTHER, maps to 4. A null tasbih throws a NullPointerException here.
     */
    private int tasbihPosition() {
        if (tasbih.equals(TasbihEnum.AUTO)) {
            return 0;
        } else if (tasbih.equals(TasbihEnum.SUBHANALLOH)) {
            return 1;
        } else if (tasbih.equals(TasbihEnum.ALHAMDULILLAH)) {
            return 2;
        } else if (tasbih.equals(TasbihEnum.ALLOHUAKBAR)) {
            return 3;
        } else {
            return 4;
        }
    }

    /**
     * Any count other than 33 selects index 1, the "99" entry; a stored 50, for example, shows as
     * 99.
     */
    private int countPosition() {
        if (count == 33) {
            return 0;
        } else {
            return 1;
        }
    }


    public void setTasbihAndCount(TasbihEnum tasbih, int count) {
        this.tasbih = tasbih;
        this.count = count;
    }

    public void setListener(TasbihListener tasbihListener) {
        this.listener = tasbihListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE,0);

        // Index 0 is a combined AUTO label built from three enum values, so its text cannot be
        // mapped back by name, and the OK handler treats position 0 separately.
        tasbihItems.add
                ("AUTO (" + TasbihEnum.SUBHANALLOH.getValue() + ", " + TasbihEnum.ALHAMDULILLAH.getValue() + ", " + TasbihEnum.ALLOHUAKBAR.getValue() + ")");
        tasbihItems.add(TasbihEnum.SUBHANALLOH.getValue());
        tasbihItems.add(TasbihEnum.ALHAMDULILLAH.getValue());
        tasbihItems.add(TasbihEnum.ALLOHUAKBAR.getValue());
        tasbihItems.add(TasbihEnum.OTHER.getValue());

        countItems.add("33");
        countItems.add("99");

        countAdapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_item, countItems);
        tasbihAdapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_item, tasbihItems);
    }



    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_tasbih_mode, null);
        tasbihSpinner = (Spinner) view.findViewById(R.id.spn_tasbih);
        countSpinner = (Spinner) view.findViewById(R.id.spn_count);
        countSpinner.setAdapter(countAdapter);
        tasbihSpinner.setAdapter(tasbihAdapter);
        // Requires tasbih to be set already; setTasbihAndCount must run before the dialog is
        // shown.
        tasbihSpinner.setSelection(tasbihPosition());
        countSpinner.setSelection(countPosition());

        return new AlertDialog.Builder(getActivity())
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // With no listener set, Cancel only closes the dialog.
                        if (listener != null)
                            listener.onCancel();
                    }
                })
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Position 0 gives AUTO; any other position passes the displayed label to
                        // valueOf, so that label must equal a TasbihEnum constant name. The count
                        // is parsed from the "33" or "99" label.
                        if (listener != null)
                            listener.onConfirm(tasbihSpinner.getSelectedItemPosition() == 0
                                            ? TasbihEnum.AUTO
                                            : TasbihEnum.valueOf(tasbihItems.get(tasbihSpinner.getSelectedItemPosition())),
                                    Integer.valueOf(countItems.get(countSpinner.getSelectedItemPosition())));
                    }
                })
                .setView(view)
                .create();


    }
}
