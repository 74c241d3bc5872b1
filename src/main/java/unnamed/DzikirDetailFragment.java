/*
 * Shows one dzikir entry's Arabic and Latin text. Both text sizes come from the font size passed
 * in the arguments and change live when event 20 arrives on EventBus. setArguments captures the
 * values before the view exists, and onViewCreated applies them. The listener is registered in
 * onCreate and removed in onDestroy. The Latin text is always drawn 10 sp smaller than the Arabic.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltalor.waktusholat.R;

public class DzikirDetailFragment extends Fragment implements EventBus.EventListener {

    /**
     * Filled from the arguments in setArguments.
     */
    String title, arabic, text, number;
    int fontSize;

    TextView arabText, latinText;

    @Override
    public void onEvent(int eventType, Object... data) {
        // Event 20 carries the new font size
        if (eventType == 20){
            // The payload's first element is parsed as an integer; a non-numeric value throws
            // NumberFormatException. The size is stored even when no view exists yet, so
            // onViewCreated applies it later. For example 30 gives 30 sp Arabic and 20 sp Latin.
            fontSize = Integer.valueOf(data[0].toString());
            if (arabText != null){
                arabText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            }

            if (latinText != null){
                latinText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize - 10);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and removed in onDestroy, so size events also reach the fragment
        // while its view is destroyed; the null checks in onEvent cover that.
        EventBus.getInstance().register(this, 20);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dzikir_detail, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(this, 20);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        arabText = (TextView) view.findViewById(R.id.txt_arab);
        latinText = (TextView) view.findViewById(R.id.txt_latin);

        arabText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        latinText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize-10);

        arabText.setText(arabic);
        latinText.setText(text);
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        arabic = args.getString("arab");
        title = args.getString("title");
        text = args.getString("text");
        number = args.getString("number");
        fontSize = args.getInt("font_size");
    }


}
