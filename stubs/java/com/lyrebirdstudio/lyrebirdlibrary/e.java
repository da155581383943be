package com.lyrebirdstudio.lyrebirdlibrary;

import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for the effects library's effect list adapter: one cell per effect name, itemSize pixels
 * wide, on the background colour; the tapped effect goes to a.a(position) and its cell is marked
 * (selected colour, bold). The last constructor argument, a display flag, changes nothing here.
 */
public class e extends RecyclerView.Adapter<e.Holder> {
    private final String[] effects;
    private final a listener;
    private final int backgroundColorRes;
    private final int selectedColorRes;
    private final int itemSize;
    private int selected = 0;

    public interface a {
        void a(int i);
    }

    public interface b {
        void a(int i);
    }

    public e(String[] effects, a listener, int backgroundColorRes, int selectedColorRes, int itemSize, boolean showLock) {
        this.effects = effects;
        this.listener = listener;
        this.backgroundColorRes = backgroundColorRes;
        this.selectedColorRes = selectedColorRes;
        this.itemSize = itemSize;
    }

    /** The effect strength listener; the stand-in's effects have no strength to report. */
    public void a(b progressListener) {
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView cell = new TextView(parent.getContext());
        cell.setGravity(Gravity.CENTER);
        cell.setTextColor(Color.parseColor("#212121"));
        cell.setLayoutParams(new RecyclerView.LayoutParams(itemSize, itemSize));
        return new Holder(cell);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        TextView cell = (TextView) holder.itemView;
        cell.setText(effects[position]);
        boolean isSelected = position == selected;
        cell.setTypeface(null, isSelected ? Typeface.BOLD : Typeface.NORMAL);
        cell.setBackgroundColor(ContextCompat.getColor(cell.getContext(), isSelected ? selectedColorRes : backgroundColorRes));
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int previous = selected;
                selected = holder.getAdapterPosition();
                notifyItemChanged(previous);
                notifyItemChanged(selected);
                listener.a(selected);
            }
        });
    }

    @Override
    public int getItemCount() {
        return effects.length;
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
