/*
 * Backs an expandable history list: groups holds the header titles and children maps each group
 * object to its list of WebHistory entries. Child rows show the title, URL and saved icon and
 * carry a more icon that opens one shared popup; the chosen entry is reported with that row's
 * group and child positions through the hosting context's HistoryActionListener. Group and child
 * ids are positions, so they are not stable.
 */
package com.mivevik.vda.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.mivevik.vda.model.WebHistory;
import com.mivevik.vda.util.BitmapDecoder;
import com.hw.avv.R;

import java.util.HashMap;
import java.util.List;

public class WebHistoryAdapter extends BaseExpandableListAdapter {
    private Context context;
    /**
     * Group keys; getGroupView casts each to String as the header text.
     */
    private List groups;
    /**
     * Maps each group object to its List of WebHistory; every group in groups needs an entry here,
     * or the child lookups fail on a missing list.
     */
    private HashMap children;

    public PopupWindow popupWindow;
    /**
     * Set only when the context implements HistoryActionListener; the popup's clicks call it
     * without a check.
     */
    HistoryActionListener listener;
    /**
     * The group and child of the row whose popup was opened; the popup's delete and share act on it.
     */
    int selectedGroup;
    int selectedIndex;
    int unusedCount;

    public WebHistoryAdapter(Context context, List groups, HashMap children) {

        this.context = context;
        this.groups = groups;
        this.children = children;
        popupWindow = createPopupWindow();

        if (context instanceof HistoryActionListener) {
            this.listener = (HistoryActionListener) context;
        }
    }

    /**
     * Entry 0 reports choice 0 and entry 1 reports choice 1 for selectedGroup and selectedIndex; a
     * long press shows the entry's full text as a toast.
     */
    private PopupWindow createPopupWindow() {
        final String[] array = context.getResources().getStringArray(R.array.web_history_array);
        ArrayAdapter adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, array);
        final PopupWindow popupWindow = new PopupWindow(this.context);
        ListView listView = new ListView(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0://delete
                        listener.onChildPopupClick(selectedGroup, selectedIndex, 0);
                        break;
                    case 1://share
                        listener.onChildPopupClick(selectedGroup, selectedIndex, 1);
                        break;
                }
                popupWindow.dismiss();
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Toast.makeText(context, array[position], Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        popupWindow.setFocusable(true);
        popupWindow.setWidth(500);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(listView);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        return popupWindow;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        // The child list is found through the group object at that position, not by a group index.
        return ((List) children.get(groups.get(groupPosition))).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        final WebHistory webHistory = (WebHistory) getChild(groupPosition, childPosition);
        String title = webHistory.getTitle();
        String url = webHistory.getUrl();
        byte[] icon = webHistory.getIcon();

        // A recycled row keeps its old content, so title, URL, icon and click handler are all set
        // again on every bind.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_item, null);
        }

        TextView txtListChild = (TextView) convertView
                .findViewById(R.id.lblListItem);
        txtListChild.setText(title);

        TextView textUrl = (TextView) convertView.findViewById(R.id.expand_url);
        textUrl.setText(url);

        ImageView iconImage = (ImageView) convertView.findViewById(R.id.expand_icon);

        // Saved icon bytes are decoded on each bind; without bytes a default web image is shown,
        // which also replaces a reused row's earlier icon.
        if (icon != null) {
            Bitmap bitmap = BitmapDecoder.toBitmap(icon);
            iconImage.setImageBitmap(bitmap);
        } else {
            iconImage.setImageResource(R.mipmap.pic_web1);
        }

        ImageView moreImage = (ImageView) convertView.findViewById(R.id.expand_more);
        // The click records the positions this row had when bound, for the popup to act on.
        moreImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedGroup = groupPosition;
                selectedIndex = childPosition;
                popupWindow.showAsDropDown(v);
            }
        });
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return ((List) children.get(groups.get(groupPosition))).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_group, null);
        }

        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.lblListHeader);
        lblListHeader.setTypeface(null, Typeface.BOLD);
        lblListHeader.setText(headerTitle);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // false because ids are positions, which shift when history entries change.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // true so child rows receive the list's child click events.
        return true;
    }
}
