/*
 * Stand-in for the SearchableSpinner library's SpinnerDialog (in.galaxyofandroid.spinerdialog),
 * which no reachable registry serves: a searchable pick list with a title, a search field that
 * filters, the list and a close button. A pick reports the item and its place in the full list.
 */
package in.galaxyofandroid.spinerdialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

public class SpinnerDialog {
    private Activity objActivity;
    private ArrayList<String> arrstrItems;
    private String strTitle, strCloseTitle;
    private int intStyle;
    private OnSpinerItemClick objOnSpinerItemClick;

    public SpinnerDialog(Activity objActivity, ArrayList<String> arrstrItems, String strTitle, int intStyle, String strCloseTitle) {
        this.objActivity = objActivity;
        this.arrstrItems = arrstrItems;
        this.strTitle = strTitle;
        this.intStyle = intStyle;
        this.strCloseTitle = strCloseTitle;
    }

    public void bindOnSpinerListener(OnSpinerItemClick objOnSpinerItemClick) {
        this.objOnSpinerItemClick = objOnSpinerItemClick;
    }

    public void showSpinerDialog() {
        final ArrayAdapter<String> objAdapter = new ArrayAdapter<>(objActivity,
                android.R.layout.simple_list_item_1, new ArrayList<>(arrstrItems));
        EditText edtSearch = new EditText(objActivity);
        edtSearch.setHint("Search");
        ListView listView = new ListView(objActivity);
        listView.setAdapter(objAdapter);
        LinearLayout linearLayout = new LinearLayout(objActivity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(edtSearch);
        linearLayout.addView(listView);

        final AlertDialog objDialog = new AlertDialog.Builder(objActivity).setTitle(strTitle)
                .setView(linearLayout).setNegativeButton(strCloseTitle, null).create();
        objDialog.getWindow().getAttributes().windowAnimations = intStyle;

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                objAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String strItem = objAdapter.getItem(position);
                if (objOnSpinerItemClick != null) {
                    objOnSpinerItemClick.onClick(strItem, arrstrItems.indexOf(strItem));
                }
                objDialog.dismiss();
            }
        });
        objDialog.show();
    }
}
