package com.selterex.association;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

/**
 * The buttons of HomeActivity's grid, one per screen a member uses. Only type "dev" gets the last
 * one, Upload Members; a null type is an ordinary member.
 */
public class ButtonAdapter extends BaseAdapter {
    private static final String[] NAMES = {"Member Directory", "Chats", "Activities", "Notices", "Newsletters",
            "Events", "Sub Committees", "Blood Group Directory", "Upload Members"};
    private static final Class<?>[] SCREENS = {MemberDirectory.class, Memberdir.class, Activities.class,
            ViewAllNotice.class, ViewAllNewsLetter.class, EventSeq.class, SubCommittee.class, Bloodgroupdir.class,
            Uploads.class};
    private Context mContext;
    private int count;

    public ButtonAdapter(Context context, String type) {
        mContext = context;
        count = "dev".equals(type) ? NAMES.length : NAMES.length - 1;
    }

    public int getCount() {
        return count;
    }

    public Object getItem(int position) {
        return NAMES[position];
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        Button button = new Button(mContext);
        button.setText(NAMES[position]);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Extras only where the screen reads them: MemberDirectory reads usertype whenever
                // extras exist.
                Intent intent = new Intent(mContext, SCREENS[position]);
                if (SCREENS[position] == SubCommittee.class) {
                    intent.putExtra("kahanse", "home");
                } else if (SCREENS[position] == Uploads.class) {
                    intent.putExtra("i", "0");
                }
                mContext.startActivity(intent);
            }
        });
        return button;
    }
}
