/*
 * Binds each item of the bean's inner list to a row showing its name, time and image, and tapping
 * a row opens DetailActivity with that item's url. notifyData replaces the whole bean and redraws
 * every row.
 */
package com.jalsanex.bank.frag1;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsanex.bank.R;
import com.jalsanex.bank.utils.ImageUtils;

class Frag1_Adapter extends RecyclerView.Adapter<Frag1_Adapter.MyHolder> {
    private Context context;
    /**
     * Replaced whole by notifyData; it may be null before the first response.
     */
    private Bean bean;

    public Frag1_Adapter(Context context, Bean bean) {
        this.context = context;
        this.bean = bean;
    }
    public void notifyData(Bean bean) {
        this.bean = bean;
        notifyDataSetChanged();
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyHolder holder = new MyHolder(View.inflate(context, R.layout.frag1_item, null));
        return holder;
    }

    @Override
    public void onBindViewHolder(MyHolder holder, final int position) {
        holder.title.setText(bean.getData().getData().get(position).getName());
        holder.time.setText(bean.getData().getData().get(position).getTime());
        ImageUtils.displayImage(bean.getData().getData().get(position).getImg(), holder.img, context.getResources().getDrawable(R.mipmap.def));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads bean at tap time, so the url comes from whichever list is current then.
                Intent intent = new Intent(context, DetailActivity.class)
                        .putExtra("url", bean.getData().getData().get(position).getUrl());
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null bean or missing data gives zero rows, so onBindViewHolder is not called before
        // data arrives.
        return bean == null || bean.getData() == null ? 0 : bean.getData().getData().size();
    }

    class MyHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView time;
        private ImageView img;

        public MyHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            time = itemView.findViewById(R.id.time);
            img = itemView.findViewById(R.id.img);
        }
    }
}
