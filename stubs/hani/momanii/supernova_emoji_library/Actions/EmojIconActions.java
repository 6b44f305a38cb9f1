// Stand-in for SuperNova-Emoji's EmojIconActions: the emoji button toggles a popup listing the
// project's symbol table (d.a.a.f.h_2); a chosen emoji goes into the field at the cursor, and the
// button shows the keyboard icon while the popup is open and the emoji icon while it is closed.
package hani.momanii.supernova_emoji_library.Actions;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

import java.util.ArrayList;
import java.util.List;

public class EmojIconActions {

    /** Told when the soft keyboard opens or closes. */
    public interface KeyboardListener {
        void onKeyboardOpen();

        void onKeyboardClose();
    }

    private final Context context;
    private final View rootView;
    private final EmojiconEditText emojiconEditText;
    private final ImageView emojiButton;
    private int keyboardIcon;
    private int smileyIcon;
    private KeyboardListener keyboardListener;
    private boolean keyboardOpen;
    private PopupWindow popup;

    public EmojIconActions(Context ctx, View rootView, EmojiconEditText emojiconEditText, ImageView emojiButton) {
        this.context = ctx;
        this.rootView = rootView;
        this.emojiconEditText = emojiconEditText;
        this.emojiButton = emojiButton;
        // The keyboard counts as open when the window's visible part is well short of the root.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect visible = new Rect();
            rootView.getWindowVisibleDisplayFrame(visible);
            int hidden = rootView.getRootView().getHeight() - visible.bottom;
            boolean open = hidden > dp(100);
            if (open != keyboardOpen) {
                keyboardOpen = open;
                if (keyboardListener != null) {
                    if (open) {
                        keyboardListener.onKeyboardOpen();
                    } else {
                        keyboardListener.onKeyboardClose();
                    }
                }
            }
        });
    }

    /** Makes the emoji button open and close the emoji popup. */
    public void ShowEmojIcon() {
        emojiButton.setOnClickListener(view -> {
            if (popup != null && popup.isShowing()) {
                popup.dismiss();
            } else {
                showPopup();
            }
        });
    }

    /** The button's icon while the popup is open (keyboard) and while it is closed (smiley). */
    public void setIconsIds(int keyboardIcon, int smileyIcon) {
        this.keyboardIcon = keyboardIcon;
        this.smileyIcon = smileyIcon;
    }

    public void setKeyboardListener(KeyboardListener listener) {
        this.keyboardListener = listener;
    }

    private void showPopup() {
        List<String> emojis = new ArrayList<>();
        for (d.a.a.f.c_2 emojicon : d.a.a.f.h_2.a) {
            emojis.add(emojicon.getEmoji());
        }
        GridView grid = new GridView(context);
        grid.setNumColumns(GridView.AUTO_FIT);
        grid.setColumnWidth(dp(40));
        grid.setGravity(Gravity.CENTER);
        grid.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, emojis));
        grid.setOnItemClickListener((parent, view, position, id) -> insert(emojis.get(position)));

        popup = new PopupWindow(grid, ViewGroup.LayoutParams.MATCH_PARENT, dp(250), false);
        popup.setOnDismissListener(() -> setIcon(smileyIcon));
        popup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        setIcon(keyboardIcon);
    }

    /** Replaces the selection (or inserts at the cursor) with the emoji. */
    private void insert(String emoji) {
        Editable text = emojiconEditText.getText();
        int start = Math.max(emojiconEditText.getSelectionStart(), 0);
        int end = Math.max(emojiconEditText.getSelectionEnd(), 0);
        text.replace(Math.min(start, end), Math.max(start, end), emoji);
    }

    private void setIcon(int resId) {
        if (resId != 0) {
            emojiButton.setImageResource(resId);
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }
}
