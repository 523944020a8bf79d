/*
 * Shows board posts from the shared mData.ListBoard, filtered by the current view type (5 or 6),
 * and runs add, edit, view and delete through managed dialogs and mApp commands. On first resume
 * it shows a progress dialog and asks for the list; onRecvBoardListS then fills the adapter and
 * closes that dialog. Tapping a row only sends a detail request, and onRecvBoardDetail later opens
 * the edit or read-only dialog from mData.DataBoard. Each dialog's edit fields are looked up in
 * onCreateDialog and refilled in onPrepareDialog, so they stay null until that dialog has been
 * created once.
 */
package welrolin.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import common.ui.MessageHelper;
import welrolin.manager.DataManager;
import welrolin.manager.Protocol;

public class BoardList extends Base implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * View holder stored in each row's tag, so a recycled row skips findViewById.
     */
    private static class ViewItem {
        public TextView tv_text;
    }

    private static class ListItemAdapter extends ArrayAdapter<DataManager.ObjBoard> {
        private final LayoutInflater mLayoutInflater;

        ListItemAdapter(Context context) {
            super(context, 0);
            mLayoutInflater = LayoutInflater.from(context);
        }

        /**
         * Reuses convertView when one is given and only rebinds the background and title. Example:
         * a post with m_Mode 0 and m_Type 6 at position 3 is odd, so it gets the blue2 selector.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewItem holder;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.item_board, parent, false);
                holder = new ViewItem();
                holder.tv_text = convertView.findViewById(R.id.tv_item_board);
                convertView.setTag(holder);
            } else {
                holder = (ViewItem) convertView.getTag();
            }

            DataManager.ObjBoard item = getItem(position);
            int bg_resource;

            // Mode 1 takes priority over type, so those rows are pink whatever their type or
            // position. The same m_Mode == 1 test picks the edit dialog in onRecvBoardDetail.
            if (item.m_Mode == 1) {
                bg_resource = R.drawable.selector_item_pink1;
            } else {
                if (item.m_Type == 5) {
                    // Even and odd positions alternate between two shades, which gives striped
                    // rows.
                    bg_resource = (position & 1) == 0 ? R.drawable.selector_item_green1 : R.drawable.selector_item_green2;
                } else {
                    bg_resource = (position & 1) == 0 ? R.drawable.selector_item_blue1 : R.drawable.selector_item_blue2;
                }
            }

            convertView.setBackgroundResource(bg_resource);
            holder.tv_text.setText(item.m_Title);

            return convertView;
        }
    }

    /**
     * Request codes for the showDialog/onCreateDialog/onPrepareDialog managed dialog calls.
     */
    final int DLG_PROGRESS = 1;
    final int DLG_BOARD_ADD = 2;
    final int DLG_BOARD_UPDATE = 3;
    final int DLG_BOARD_VIEW = 4;

    /**
     * Board type shown and used as the type for new and edited posts; onClick sets it only to 5 or
     * 6.
     */
    int m_nViewType = 5;

    Button m_BtnBoardType1;
    Button m_BtnBoardType2;
    Button m_BtnClose;
    Button m_BtnAdd;

    /**
     * These dialog views are set in onCreateDialog, so they are null until their dialog has been
     * built.
     */
    RadioGroup m_RgAddExpiry;
    EditText m_EditAddTitle;
    EditText m_EditAddBody;
    EditText m_EditUpdateTitle;
    EditText m_EditUpdateName;
    EditText m_EditUpdateBody;
    EditText m_EditViewTitle;
    EditText m_EditViewName;
    EditText m_EditViewBody;
    ListItemAdapter m_ListAdapter;

    /**
     * Highlights the button for the current type with the theme colour from mApp.m_OrderColor and
     * gives the other one the white shape. If the colour index is outside 0 to 6, nResID stays 0,
     * and setBackgroundResource(0) removes the highlighted button's background.
     */
    private void SetBoardType() {
        int nResID = 0;

        //순서 #0 - 파란색, #1 - 붉은색, #2 - 녹색, #3 - 회색, #4 - 황색, #5 - 보라색, #6 - 옥색
        switch (mApp.m_OrderColor) {
            case 0:
                nResID = R.drawable.button_bg_blue;
                break;
            case 1:
                nResID = R.drawable.button_bg_pink;
                break;
            case 2:
                nResID = R.drawable.button_bg_green;
                break;
            case 3:
                nResID = R.drawable.button_bg_gray;
                break;
            case 4:
                nResID = R.drawable.button_bg_yellow;
                break;
            case 5:
                nResID = R.drawable.button_bg_purple;
                break;
            case 6:
                nResID = R.drawable.button_bg_emerald;
                break;
        }

        if (m_nViewType == 5) {
            m_BtnBoardType1.setBackgroundResource(nResID);
            m_BtnBoardType2.setBackgroundResource(R.drawable.button_shape_white);
        } else {
            m_BtnBoardType1.setBackgroundResource(R.drawable.button_shape_white);
            m_BtnBoardType2.setBackgroundResource(nResID);
        }
    }

    /**
     * Refills the adapter from the cached list only; it sends no request.
     */
    private void UpdateList() {
        DrawList();
    }

    private void init() {
        // Runs after setContentView, because every lookup here needs the inflated screen layout.
        ListView listView = findViewById(R.id.lv_board);
        m_ListAdapter = new ListItemAdapter(this);
        listView.setAdapter(m_ListAdapter);
        listView.setTextFilterEnabled(false);
        listView.setOnItemClickListener(this);

        m_BtnAdd = findViewById(R.id.btn_board_add);
        m_BtnAdd.setOnClickListener(this);

        m_BtnClose = findViewById(R.id.btn_board_close);
        m_BtnClose.setOnClickListener(this);

        m_BtnBoardType1 = findViewById(R.id.btn_board_type1);
        m_BtnBoardType1.setOnClickListener(this);

        m_BtnBoardType2 = findViewById(R.id.btn_board_type2);
        m_BtnBoardType2.setOnClickListener(this);

        // Sets the button highlight for the default type 5 before any click.
        SetBoardType();
    }

    private void onAddClick() {
        int vType = m_nViewType;
        int nExpiry;

        // Maps the checked radio button to the expiry code sent to the server: first 0, second 1,
        // third 2. With nothing checked it falls back to 0.
        switch (m_RgAddExpiry.getCheckedRadioButtonId()) {
            case R.id.rb_board_add_expiry1:
                nExpiry = 0;
                break;
            case R.id.rb_board_add_expiry2:
                nExpiry = 1;
                break;
            case R.id.rb_board_add_expiry3:
                nExpiry = 2;
                break;
            default:
                nExpiry = 0;
        }

        String vTitle = m_EditAddTitle.getText().toString();
        String vBody = m_EditAddBody.getText().toString();
        // Id 0 is passed here, while onUpdateClick passes the existing post's id.
        mApp.sendBoardAdd(0, vType, nExpiry, vTitle, vBody);
    }

    /**
     * Asks for confirmation in a separate dialog. The id is read from mData.DataBoard only when
     * the delete button is pressed, not when the dialog opens.
     */
    private void onDeleteClick() {
        LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams")
        View v = vi.inflate(R.layout.popup_app_exit, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("게시판 삭제");
        builder.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
        builder.setMessage("정말 삭제하시겠습니까?");
        builder.setView(v);
        builder.setPositiveButton("삭제하기", (dialog, whichButton) -> {
							int nID = mData.DataBoard.m_ID;
							mApp.sendCmd(Protocol.CMD_BOARD_DELETE, nID);
						}
        );
        builder.setNegativeButton("삭제취소", null);
        builder.show();
    }

    /**
     * Sends the post's current id and the current view type. The expiry is always 0 because the
     * update dialog has no expiry choice.
     */
    private void onUpdateClick() {
        int id = mData.DataBoard.m_ID;
        int type = m_nViewType;
        String title = m_EditUpdateTitle.getText().toString();
        String body = m_EditUpdateBody.getText().toString();
        mApp.sendBoardAdd(id, type, 0, title, body);
    }

    /**
     * Applies the shared button shape to the add and close buttons; SetBoardType styles the two
     * type buttons.
     */
    private void onUpdateTheme() {
        m_BtnAdd.setBackgroundResource(mApp.m_BtnShapeResID);
        m_BtnClose.setBackgroundResource(mApp.m_BtnShapeResID);
    }

    /**
     * Rebuilds the adapter from scratch so posts of the other type disappear after a switch.
     */
    public void DrawList() {
        m_ListAdapter.clear();
        // Holds the list's lock while iterating, so other code that synchronizes on the same list
        // cannot change it mid-loop.
        synchronized (mData.ListBoard) {
            for (DataManager.ObjBoard t : mData.ListBoard) {
                if (t.m_Type != m_nViewType) continue;
                m_ListAdapter.add(t);
            }
        }
    }

    public void HideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            // m_nViewType is set before SetBoardType and UpdateList, because both read it.
            case R.id.btn_board_type1:
                m_nViewType = 5;
                SetBoardType();
                UpdateList();
                break;
            case R.id.btn_board_type2:
                m_nViewType = 6;
                SetBoardType();
                UpdateList();
                break;
            case R.id.btn_board_add:
                showDialog(DLG_BOARD_ADD);
                break;
            // Leaves through mApp, which restarts the main activity on its menu tab.
            case R.id.btn_board_close:
                mApp.onChangeRestartMainActivity(MainForm.TAG_TAB_MENU);
                break;
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_board_list);
        init();
    }

    /**
     * The managed dialog API calls this once per id and caches the result; later showDialog calls
     * go to onPrepareDialog. The list-related dialogs are not cancelable, and their buttons call
     * dismissDialog so the cached dialog is reused next time.
     */
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            // Cancelable, so the user can close the loading indicator before the list arrives;
            // onRecvBoardListS also dismisses it.
            case DLG_PROGRESS:
                ProgressDialog vPD = new ProgressDialog(this);
                vPD.setMessage(getString(R.string.label_data_loading));
                vPD.setIndeterminate(true);
                vPD.setCancelable(true);
                return vPD;
            case DLG_BOARD_ADD:
                LayoutInflater viewAdd = LayoutInflater.from(getBaseContext());
                @SuppressLint("InflateParams")
                View lvAdd = viewAdd.inflate(R.layout.popup_board_add, null);
                m_EditAddTitle = lvAdd.findViewById(R.id.et_board_add_title);
                m_RgAddExpiry = lvAdd.findViewById(R.id.rg_board_add_expiry);
                m_EditAddBody = lvAdd.findViewById(R.id.et_board_add_body);

                AlertDialog.Builder builderAdd = new AlertDialog.Builder(this);
                builderAdd.setTitle(R.string.label_board_add_title);
                builderAdd.setView(lvAdd);
                builderAdd.setIcon(android.R.drawable.ic_dialog_info);
                builderAdd.setPositiveButton(R.string.label_board_add_ok, (dialog, whichButton) -> {
										onAddClick();
										dismissDialog(DLG_BOARD_ADD);
									}
                );
                builderAdd.setNegativeButton(R.string.label_board_add_cancel, (dialog, whichButton) -> dismissDialog(DLG_BOARD_ADD));
                builderAdd.setCancelable(false);
                return builderAdd.create();
            case DLG_BOARD_UPDATE:
                LayoutInflater viewUpdate = LayoutInflater.from(getBaseContext());
                @SuppressLint("InflateParams")
                View lvUpdate = viewUpdate.inflate(R.layout.popup_board_update, null);
                m_EditUpdateTitle = lvUpdate.findViewById(R.id.et_board_update_title);
                m_EditUpdateName = lvUpdate.findViewById(R.id.et_board_update_name);
                m_EditUpdateBody = lvUpdate.findViewById(R.id.et_board_update_body);

                AlertDialog.Builder builderUpdate = new AlertDialog.Builder(this);
                builderUpdate.setTitle(R.string.label_board_update_title);
                builderUpdate.setView(lvUpdate);
                builderUpdate.setIcon(android.R.drawable.ic_dialog_info);
                builderUpdate.setPositiveButton(R.string.label_board_update_ok, (dialog, whichButton) -> {
										onUpdateClick();
										dismissDialog(DLG_BOARD_UPDATE);
									}
                );
                // Delete closes the edit dialog right away; the confirmation from onDeleteClick is
                // a separate dialog.
                builderUpdate.setNeutralButton(R.string.label_board_update_delete, (dialog, whichButton) -> {
										onDeleteClick();
										dismissDialog(DLG_BOARD_UPDATE);
									}
                );
                builderUpdate.setNegativeButton(R.string.label_board_update_cancel, (dialog, whichButton) -> dismissDialog(DLG_BOARD_UPDATE)
                );
                builderUpdate.setCancelable(false);
                return builderUpdate.create();
            case DLG_BOARD_VIEW:
                LayoutInflater viewView = LayoutInflater.from(getBaseContext());
                @SuppressLint("InflateParams")
                View lvView = viewView.inflate(R.layout.popup_board_view, null);
                m_EditViewTitle = lvView.findViewById(R.id.et_board_view_title);
                m_EditViewName = lvView.findViewById(R.id.et_board_view_name);
                m_EditViewBody = lvView.findViewById(R.id.et_board_view_body);

                AlertDialog.Builder builderView = new AlertDialog.Builder(this);
                builderView.setTitle(R.string.label_board_view_title);
                builderView.setView(lvView);
                builderView.setIcon(android.R.drawable.ic_dialog_info);
                builderView.setPositiveButton(R.string.label_board_view_ok, (dialog, whichButton) -> dismissDialog(DLG_BOARD_VIEW)
                );
                builderView.setCancelable(false);
                return builderView.create();
        }
        return super.onCreateDialog(id);
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only requests the detail. The dialog opens in onRecvBoardDetail, after mData.DataBoard holds
     * the selected post.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DataManager.ObjBoard item = m_ListAdapter.getItem(position);
        int nID = item.m_ID;
        mApp.sendCmd(Protocol.CMD_BOARD_DETAIL, nID);
    }

    /**
     * Runs before every showing of a cached dialog, so values from the last use are replaced here.
     * A view type other than 5 or 6 keeps the title set in onCreateDialog.
     */
    protected void onPrepareDialog(int id, Dialog dialog) {
        String sData;
        switch (id) {
            case DLG_BOARD_ADD:
                if (m_nViewType == 5) {
                    dialog.setTitle(R.string.label_board_add_title1);
                } else if (m_nViewType == 6) {
                    dialog.setTitle(R.string.label_board_add_title2);
                }

                // Clears the add form and resets expiry to the first choice, so an earlier draft
                // does not show up.
                sData = "";
                m_EditAddTitle.setText(sData);
                m_RgAddExpiry.check(R.id.rb_board_add_expiry1);
                m_EditAddBody.setText(sData);
                break;
            case DLG_BOARD_UPDATE:
                if (m_nViewType == 5) {
                    dialog.setTitle(R.string.label_board_update_title1);
                } else if (m_nViewType == 6) {
                    dialog.setTitle(R.string.label_board_update_title2);
                }

                sData = mData.DataBoard.m_Title;
                m_EditUpdateTitle.setText(sData);
                // Puts the cursor after the existing title so typing appends to it.
                m_EditUpdateTitle.setSelection(sData.length());
                m_EditUpdateName.setText(mData.DataBoard.m_Name);
                sData = mData.DataBoard.m_Body;
                m_EditUpdateBody.setText(sData);
                break;
            case DLG_BOARD_VIEW:
                if (m_nViewType == 5) {
                    dialog.setTitle(R.string.label_board_view_title1);
                } else if (m_nViewType == 6) {
                    dialog.setTitle(R.string.label_board_view_title2);
                }
                m_EditViewTitle.setText(mData.DataBoard.m_Title);
                m_EditViewName.setText(mData.DataBoard.m_Name);
                sData = mData.DataBoard.m_Body;
                m_EditViewBody.setText(sData);
                break;
        }
        super.onPrepareDialog(id, dialog);
    }

    /**
     * Redraws from the shared list, then picks the toast text by arg1: the first text when it is
     * 0, otherwise the second.
     */
    public void onRecvBoardAdd(Message msg) {
        DrawList();
        String text;
        if (msg.arg1 == 0) {
            text = "등록되었습니다!";
        } else {
            text = "수정되었습니다!";
        }
        MessageHelper.showToast(this, text);
    }

    public void onRecvBoardAddFail(Message msg) {
    }

    public void onRecvBoardDelete(Message msg) {
        String sText;
        // The list is redrawn only when arg1 is 0; otherwise it is left unchanged and only the
        // toast shows.
        if (msg.arg1 == 0) {
            DrawList();
            sText = "삭제 되었습니다!";
        } else {
            sText = "삭제 실패하였습니다!";
        }

        MessageHelper.showToast(this, sText);
    }

    public void onRecvBoardDetail(Message msg) {
        // Mode 1 opens the editable dialog with delete; any other mode opens the read-only view.
        int nID = (mData.DataBoard.m_Mode == 1) ? DLG_BOARD_UPDATE : DLG_BOARD_VIEW;
        showDialog(nID);
    }

    /**
     * Redraws the list and shows a toast instead of opening a dialog.
     */
    public void onRecvBoardDetailFail(Message msg) {
        DrawList();
        MessageHelper.showToast(this, "삭제된 게시판 입니다!");
    }

    /**
     * Closes the progress dialog opened in onResume once the adapter has been refilled.
     */
    public void onRecvBoardListS(Message msg) {
        DrawList();
        dismissDialog(DLG_PROGRESS);
    }

    @Override
    protected void onResume() {
        onUpdateTheme();

        super.onResume();
        // The flag is on mApp, not on this activity, so only the first resume with the flag unset
        // requests the list. Later resumes redraw from the cached mData.ListBoard. It is set
        // before sending, so a second resume before the reply does not send again.
        if (!mApp.m_bBoardList) {
            mApp.m_bBoardList = true;
            showDialog(DLG_PROGRESS);
            mApp.sendCmd(Protocol.CMD_BOARD_LIST);
        } else {
            DrawList();
        }
    }
}
