/*
 * Builds a bottom-docked gift picker in code: a grid of gift cells over a bar with a count field
 * and two buttons. The adapter reads the gifts field at draw time, and the selected index is
 * shared by the adapter, the grid's click handler and both buttons. Tapping a cell moves the
 * selection and redraws the grid to move the highlight; the buttons pass a type, the typed count
 * and the selected gift to the listener.
 */
package com.dorrobex.module.tiny.live.view;

import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrobex.module.tiny.live.entity.Gift;
import com.dorrobex.module.tiny.widget.SmartImageView;
import com.dorrobex.sdk.tinyplayer.R;
import com.uzmap.pkg.uzkit.UZUtility;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Bottom gift panel: a 4-column grid of gifts (the first selected by default), a count field,
 * and send ("赠送", type 0) and recharge ("充值", type 1) buttons reported to the listener.
 */
public class FragmentGiftDialog extends DialogFragment {

    /**
     * Starts empty so the adapter has a list to count before setGifts is called.
     */
    private List<Gift> gifts = new ArrayList<>();
    /**
     * Index of the highlighted gift; reset to 0 each time the view is built.
     */
    private int selected;
    private OnGridViewClickListener listener;

    public static FragmentGiftDialog newInstance() {
        FragmentGiftDialog dialog = new FragmentGiftDialog();
        // No title bar; theme 0 lets the framework pick its default theme for that style.
        dialog.setStyle(STYLE_NO_TITLE, 0);
        return dialog;
    }

    /**
     * Only keeps the list (callers may be on a background thread); it is shown on the next open.
     */
    public void setGifts(List<Gift> gifts) {
        this.gifts = gifts;
    }

    public void setOnGridViewClickListener(OnGridViewClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Context context = getActivity();
        final int pad = UZUtility.dipToPix(8);
        selected = 0;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // Dark background with alpha E6, so what lies behind shows faintly through.
        root.setBackgroundColor(Color.parseColor("#E6222222"));
        root.setPadding(pad, pad, pad, pad);

        GridView grid = new GridView(context);
        grid.setNumColumns(4);
        final BaseAdapter adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return gifts.size();
            }

            @Override
            public Object getItem(int position) {
                return gifts.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Gift gift = gifts.get(position);
                LinearLayout cell = new LinearLayout(context);
                cell.setOrientation(LinearLayout.VERTICAL);
                cell.setGravity(Gravity.CENTER_HORIZONTAL);
                cell.setPadding(0, pad / 2, 0, pad / 2);
                // Only the selected position gets the translucent pink fill; all others are
                // transparent.
                cell.setBackgroundColor(position == selected ? Color.parseColor("#66FE2C55") : Color.TRANSPARENT);
                SmartImageView image = new SmartImageView(context);
                // A decoded bitmap wins over the URL; a giftImg not starting with "http" leaves
                // the image empty.
                if (gift.getBitmap() != null) {
                    image.setImageBitmap(gift.getBitmap());
                } else if (gift.getGiftImg().startsWith("http")) {
                    image.setImageUrl(gift.getGiftImg());
                }
                int size = UZUtility.dipToPix(48);
                cell.addView(image, new LinearLayout.LayoutParams(size, size));
                cell.addView(label(context, gift.getGiftName(), Color.WHITE));
                // Pattern "0.##" drops trailing zeros and keeps at most two decimals: 10.0 gives
                // "10", 12.5 gives "12.5", 3.456 gives "3.46".
                cell.addView(label(context, new DecimalFormat("0.##").format(gift.getGiftValue()),
                        Color.LTGRAY));
                return cell;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selected = position;
                // Cell colors are set in getView, so the grid must redraw its cells for the
                // highlight to move.
                adapter.notifyDataSetChanged();
            }
        });
        // Height 0 with weight 1 lets the grid take the space the bar leaves.
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        bar.setPadding(0, pad, 0, 0);
        final EditText count = new EditText(context);
        count.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Digits only and at most four of them, so the field holds values from 0 to 9999.
        count.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        count.setText("1");
        count.setTextColor(Color.WHITE);
        count.setMinEms(3);
        bar.addView(count);
        TextView send = button(context, "赠送", R.drawable.bg_round_pink, pad);
        TextView recharge = button(context, "充值", R.drawable.bg_round_gray, pad);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing to send while the list is empty.
                if (listener != null && selected < gifts.size()) {
                    // Type 0 means send; the gift is the one highlighted at the moment of the tap.
                    listener.click(0, num(count), gifts.get(selected));
                }
            }
        });
        recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Type 1 means recharge; it still fires with an empty list, passing null as
                    // the gift.
                    listener.click(1, num(count), selected < gifts.size() ? gifts.get(selected) : null);
                }
            }
        });
        bar.addView(send);
        bar.addView(recharge);
        root.addView(bar);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        // Runs after super.onStart, when the dialog window exists: full width, its own height,
        // docked to the bottom of the screen.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
    }

    /** The typed count; an empty field counts as 1. */
    private static int num(EditText count) {
        String s = count.getText().toString();
        // Any other text is parsed as an int; the filters keep it to four digits, so "25" gives
        // 25.
        return s.isEmpty() ? 1 : Integer.parseInt(s);
    }

    private static TextView label(Context context, String text, int color) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(12);
        return view;
    }

    private static TextView button(Context context, String text, int background, int pad) {
        TextView view = label(context, text, Color.WHITE);
        view.setTextSize(15);
        view.setBackgroundResource(background);
        // Double padding left and right; the left margin spaces each button from the view before
        // it.
        view.setPadding(pad * 2, pad, pad * 2, pad);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = pad;
        view.setLayoutParams(lp);
        return view;
    }

    public interface OnGridViewClickListener {
        /**
         * type is 0 for send and 1 for recharge; gift is null only on recharge with no gifts.
         */
        void click(int type, int num, Gift gift);
    }
}
