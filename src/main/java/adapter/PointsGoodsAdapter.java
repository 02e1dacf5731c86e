/*
 * Feeds a RecyclerView from a list of points-mall goods. onCreateViewHolder inflates a row and
 * caches its four text views in a holder, and onBindViewHolder fills them from the goods at that
 * position and wires the buy view to the shared click listener. The list and the listener can both
 * be swapped after construction. setGoodsList redraws every row, while updateGoods redraws only
 * the one row it finds with indexOf.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaldenia.sdk.R;
import com.zaldenia.sdk.bean.ShopInfoBean;

import java.util.List;

/**
 * The points mall's goods: each row shows the gift, its price in points and its stock, with a
 * buy button (R.id.shop_buy) whose tag is the row's goods.
 */
public class PointsGoodsAdapter extends RecyclerView.Adapter<PointsGoodsAdapter.GoodsHolder> {
    private final Context mContext;
    private List<ShopInfoBean.GoodsListBean> goodsList;
    /**
     * This one listener is shared by every buy view. Setting it does not rebind rows, so rows
     * bound earlier keep the old listener until they are bound again.
     */
    private View.OnClickListener clickListener;

    public PointsGoodsAdapter(Context context, List<ShopInfoBean.GoodsListBean> goodsList) {
        mContext = context;
        this.goodsList = goodsList;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setGoodsList(List<ShopInfoBean.GoodsListBean> goodsList) {
        this.goodsList = goodsList;
        notifyDataSetChanged();
    }

    /**
     * Redraws the row of goods whose stock has changed.
     */
    public void updateGoods(ShopInfoBean.GoodsListBean goods) {
        // indexOf compares with equals, so the argument must be an element held in the list, or
        // one equal to it; an object not in the list gives an index of -1.
        notifyItemChanged(goodsList.indexOf(goods));
    }

    @Override
    public GoodsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GoodsHolder(LayoutInflater.from(mContext).inflate(R.layout.points_goods_item, parent, false));
    }

    @Override
    public void onBindViewHolder(GoodsHolder holder, int position) {
        ShopInfoBean.GoodsListBean goods = goodsList.get(position);
        holder.name.setText(mContext.getString(R.string.points_goods_name, goods.getGift_id()));
        holder.score.setText(mContext.getString(R.string.points_goods_score, goods.getNeed_score()));
        holder.stock.setText(mContext.getString(R.string.points_goods_stock, goods.getGift_num()));
        // The tag lets the one shared listener tell which goods was tapped, by calling getTag on
        // the clicked view.
        holder.buy.setTag(goods);
        holder.buy.setOnClickListener(clickListener);
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of failing.
        return goodsList == null ? 0 : goodsList.size();
    }

    static class GoodsHolder extends RecyclerView.ViewHolder {
        final TextView name, score, stock, buy;

        GoodsHolder(View view) {
            super(view);
            name = view.findViewById(R.id.goods_name);
            score = view.findViewById(R.id.goods_score);
            stock = view.findViewById(R.id.goods_stock);
            buy = view.findViewById(R.id.shop_buy);
        }
    }
}
