/*
 * Binds a list of DataObj users to rows of insta_raw_user_list, loading each picture with Glide.
 * Each holder registers itself for row taps and forwards the current adapter position to the
 * static listener. It also registers a ShowProfileClickListener for picture taps, which looks the
 * user up again by position. That listener fills the enlarged image and username views passed in
 * at construction, then makes the panel visible.
 */
package kk.insta.saver.instagramstory;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import kk.insta.saver.R;

/**
 * A row per user: picture, username and name. Tapping a row calls the one MyClickListener that all
 * instances share; tapping a picture shows it enlarged in the screen's profile panel.
 */
public class UserListAdaptr extends RecyclerView.Adapter<UserListAdaptr.UserHolder> {

    public interface MyClickListener {
        void onItemClick(int position, View v);
    }

    /**
     * Static, so setting it through any adapter replaces it for every adapter; row taps are
     * dropped while it is null.
     */
    private static MyClickListener myClickListener;
    private final Context context;
    private final List<DataObj> users;
    private final ImageView imgUserBig;
    private final RelativeLayout profilePanel;
    private final TextView txtUsername;

    public UserListAdaptr(Context context, List<DataObj> users, ImageView imgUserBig,
                          RelativeLayout profilePanel, TextView txtUsername) {
        this.context = context;
        // The list is held by reference, so the items read at bind or tap time are whatever it
        // holds then.
        this.users = users;
        this.imgUserBig = imgUserBig;
        this.profilePanel = profilePanel;
        this.txtUsername = txtUsername;
    }

    public void setOnItemClickListener(MyClickListener listener) {
        myClickListener = listener;
    }

    class UserHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imgUser;
        TextView username;
        TextView name;

        UserHolder(View itemView) {
            super(itemView);
            imgUser = itemView.findViewById(R.id.img_user);
            username = itemView.findViewById(R.id.txt_user_username);
            name = itemView.findViewById(R.id.txt_user_name);
            itemView.setOnClickListener(this);
            imgUser.setOnClickListener(new ShowProfileClickListener(this));
        }

        @Override
        public void onClick(View v) {
            if (myClickListener != null) {
                // getAdapterPosition gives the row's current index, which follows inserts and
                // removals made after the holder was bound.
                myClickListener.onItemClick(getAdapterPosition(), v);
            }
        }
    }

    class ShowProfileClickListener implements View.OnClickListener {
        private final UserHolder holder;

        ShowProfileClickListener(UserHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // Reading the user at tap time, not capturing it at bind time, keeps the panel right
            // after the holder is rebound to another row.
            DataObj user = users.get(holder.getAdapterPosition());
            Glide.with(context).load(user.getImage()).into(imgUserBig);
            txtUsername.setText(user.getUsername());
            profilePanel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public UserHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches item views itself; passing the
        // parent still gives the row its layout params.
        return new UserHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.insta_raw_user_list, parent, false));
    }

    @Override
    public void onBindViewHolder(UserHolder holder, int position) {
        DataObj user = users.get(position);
        Glide.with(context).load(user.getImage()).into(holder.imgUser);
        holder.username.setText(user.getUsername());
        holder.name.setText(user.getName());
    }

    @Override
    public int getItemCount() {
        return users.size();
    }
}
