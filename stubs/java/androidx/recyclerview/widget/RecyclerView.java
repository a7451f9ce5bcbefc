// Stand-in for AndroidX RecyclerView: a LinearLayout holding one bound child view per adapter item.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends LinearLayout {
    private Adapter<?> mAdapter;
    private LayoutManager mLayout;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setLayoutManager(LayoutManager layout) {
        mLayout = layout;
        rebuild();
    }

    public void setAdapter(Adapter<?> adapter) {
        if (mAdapter != null) {
            mAdapter.mViews.remove(this);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.mViews.add(this);
        }
        rebuild();
    }

    void rebuild() {
        removeAllViews();
        if (mLayout instanceof LinearLayoutManager) {
            LinearLayoutManager lm = (LinearLayoutManager) mLayout;
            setOrientation(lm.mOrientation);
            setGravity(!lm.mStackFromEnd ? Gravity.START | Gravity.TOP
                    : lm.mOrientation == VERTICAL ? Gravity.BOTTOM : Gravity.END);
        }
        if (mAdapter != null) {
            fill(mAdapter);
        }
    }

    private <VH extends ViewHolder> void fill(Adapter<VH> adapter) {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Every item gets its own new holder, always with view type 0, on each rebuild, unlike
            // RecyclerView, which binds only visible items, reuses holders and asks
            // getItemViewType for the type.
            VH holder = adapter.onCreateViewHolder(this, 0);
            holder.mPosition = i;
            adapter.onBindViewHolder(holder, i);
            addView(holder.itemView);
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        final List<RecyclerView> mViews = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public final void notifyDataSetChanged() {
            for (RecyclerView view : mViews) {
                view.rebuild();
            }
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int mPosition = -1;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return mPosition;
        }
    }

    public abstract static class LayoutManager {
    }
}
