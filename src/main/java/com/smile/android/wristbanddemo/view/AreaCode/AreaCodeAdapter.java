/*
 * Binds each AreaCode in the list passed at construction to a row showing its area and its code
 * with a "+" in front. Row clicks go to an optional MyItemClickListener together with the row's
 * current adapter position. getItem exposes the same list to the decorations, which use it to look
 * up each visible row's group. The list is kept by reference, so changes to it appear only after
 * the adapter is notified.
 */
package com.smile.android.wristbanddemo.view.AreaCode;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.smile.android.wristbanddemo.R;

import java.util.List;

/**
 * Rows of the area-code list: the area name and its code.
 */
public class AreaCodeAdapter extends RecyclerView.Adapter<AreaCodeAdapter.ViewHolder> {
    private List<AreaCode> mList;
    private MyItemClickListener mListener;

    public AreaCodeAdapter(List<AreaCode> list) {
        mList = list;
    }

    /**
     * This can be set after rows are bound, because the click handler reads mListener at click
     * time rather than at bind time.
     */
    public void setOnItemClickListener(MyItemClickListener listener) {
        mListener = listener;
    }

    public AreaCode getItem(int position) {
        return mList.get(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_area_code, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        AreaCode item = mList.get(position);
        holder.tvArea.setText(item.getArea());
        // The plus sign is added only on screen: a code of "86" is shown as "+86", and getCode
        // still returns "86".
        holder.tvCode.setText("+" + item.getCode());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The position is read when the click happens, so a row that has moved since
                    // binding reports its new position. During pending layout changes it can be
                    // NO_POSITION.
                    mListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvArea;
        TextView tvCode;

        ViewHolder(View itemView) {
            super(itemView);
            tvArea = (TextView) itemView.findViewById(R.id.tvArea);
            tvCode = (TextView) itemView.findViewById(R.id.tvCode);
        }
    }
}
