/*
 * Shows the products as a single-choice list, where the selected row is drawn highlighted.
 * ScoreApi.loadCommodityList fills the shared list and then reports through the handler. pay()
 * takes the first selected product and hands its id and price to BillingStandIn. The screen closes
 * only when that call returns true.
 */
package com.teltenex.flashlight.commonVip;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.doudoubird.whiteflashlight.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.score.Commodity;
import app.score.ScoreApi;
import billing.BillingStandIn;
import common.ToastHelper;

/**
 * Buy VIP: lists the products from the server, one is chosen, and pay hands it to the payment
 * service. Only a paid order ends the screen with result 0x0A, on which the member page shows VIP.
 */
public class BuyMemberActivity extends AppCompatActivity {

    /**
     * The caller checks for this result code. Any other way of leaving the screen gives the
     * default result.
     */
    public static final int RESULT_PAID = 0x0A;

    List<Commodity> commodities = new ArrayList<>();
    RecyclerView recyclerView;
    RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Message 2 means the list is filled. Any code other than 2 or 3 is shown as a load
            // failure.
            if (msg.what == 2) {
                if (!commodities.isEmpty()) {
                    // The first product is preselected, so pay works without a tap.
                    commodities.get(0).selected = true;
                }
                adapter.notifyDataSetChanged();
            } else if (msg.what == 3) {
                ToastHelper.show(BuyMemberActivity.this, getString(R.string.buy_login_expired));
            } else {
                ToastHelper.show(BuyMemberActivity.this, getString(R.string.points_load_fail));
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_member);
        recyclerView = findViewById(R.id.commodity_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(BuyMemberActivity.this)
                        .inflate(R.layout.commodity_item_layout, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
                Commodity commodity = commodities.get(position);
                ((TextView) holder.itemView.findViewById(R.id.commodity_title)).setText(commodity.title);
                ((TextView) holder.itemView.findViewById(R.id.commodity_price))
                        .setText(String.format(Locale.US, "¥%.2f", commodity.price / 100f));
                holder.itemView.setBackgroundColor(commodity.selected ? Color.parseColor("#FFE0B2") : Color.WHITE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // All flags are cleared before one is set, so at most one product is
                        // selected.
                        for (Commodity other : commodities) {
                            other.selected = false;
                        }
                        // The holder's current position is used rather than the bound one, which
                        // can be stale by click time.
                        commodities.get(holder.getAdapterPosition()).selected = true;
                        notifyDataSetChanged();
                    }
                });
            }

            @Override
            public int getItemCount() {
                return commodities.size();
            }
        };
        recyclerView.setAdapter(adapter);
        findViewById(R.id.buy_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
        // The list is passed in to be filled, and the adapter reads this same list.
        ScoreApi.loadCommodityList(this, handler, commodities);
    }

    void pay() {
        // When nothing is selected, for example because the list is empty, pay does nothing.
        for (Commodity commodity : commodities) {
            if (commodity.selected) {
                if (BillingStandIn.pay(this, commodity.commodityId, commodity.price)) {
                    setResult(RESULT_PAID);
                    finish();
                } else {
                    ToastHelper.show(this, getString(R.string.buy_unpaid));
                }
                return;
            }
        }
    }
}
