/*
 * Lists GainHistory entries as expandable cards showing the friend's name and picture, the bet
 * date, and the amount won or owed. Tapping a card switches its height between 70 dp and 130 dp
 * and flips the arrow icon. The expanded flag lives on the view holder, not on the entry. The
 * buttons forward the bound entry to OnBalanceDetailClickListener. The final isGain flag decides
 * whether they offer claim and paid actions or a single Lydia pay action.
 */
package co.melvono.yalla.adapter.profil;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import co.melvono.yalla.R;
import co.melvono.yalla.model.GainHistory;
import co.melvono.yalla.util.CircleTransform;

import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;

public class BalanceDetailAdapter extends RecyclerView.Adapter<BalanceDetailAdapter.MyViewHolder> {

    private ArrayList<GainHistory> gainHistoryArrayList;
    private Context mCtx;
    private OnBalanceDetailClickListener onBalanceDetailClickListener;
    /**
     * Fixed at construction, so every row takes the same button branch in onBindViewHolder.
     */
    private final boolean isGain;

    public BalanceDetailAdapter(Context mCtx, ArrayList<GainHistory> gainHistoryArrayList, OnBalanceDetailClickListener onBalanceDetailClickListener, boolean isGain){
        this.mCtx = mCtx;
        this.gainHistoryArrayList = gainHistoryArrayList;
        this.onBalanceDetailClickListener = onBalanceDetailClickListener;
        this.isGain = isGain;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.balance_detail_card, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        final GainHistory gainHistory = gainHistoryArrayList.get(position);

        // The name and picture come from the friend on the entry, so getFriend() must not return
        // null.
        holder.name.setText(gainHistory.getFriend().getUsername());

        // Built in the default locale on each bind. The pattern gives a two-digit day, the
        // abbreviated month name and a two-digit year.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yy");

        // timestamp is in seconds
        Date d = new Date(gainHistory.getBet().timestamp*1000L);


        // Picasso loads the picture in the background and crops it to a circle before it reaches
        // the logo view.
        Picasso.with(mCtx).load(gainHistory.getFriend().getPicture()).transform(new CircleTransform())
                .into(holder.logo);

        // Cash gains show two decimals and the euro symbol. Other gains show a whole
        // count and the resource name.
        if(gainHistory.getGain().getName().equals("cash")){
            if(isGain){
                holder.state.setText(sdf.format(d) + " | " + mCtx.getString(R.string.user_gain) + " "
                        + String.format("%.2f", gainHistory.getGain().getAmount())
                        + " " + Currency.getInstance("EUR").getSymbol(Locale.getDefault()));
            } else {
                holder.state.setText(sdf.format(d) + " | " + mCtx.getString(R.string.user_gain) + " "
                        + String.format("%.2f", gainHistory.getGain().getAmount())
                        + " " + Currency.getInstance("EUR").getSymbol(Locale.getDefault()));
            }
        } else {
            // The boxed Float's intValue truncates, so an amount of 3.0 reads "3 x " followed by
            // the resource name.
            holder.state.setText(sdf.format(d) + " | "
                    + ((Float) gainHistory.getGain().getAmount()).intValue()
                    + " x " + gainHistory.getGain().getResourceName(mCtx));
        }

        // Toggles the card between expanded and collapsed height
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is read from the holder. Each bound card therefore tracks whether it
                // is expanded through the holder it is currently shown in.
                if(!holder.isDeploy){

                    ViewGroup.LayoutParams params = holder.layout.getLayoutParams();
                    // Converts 130 dp to pixels using the screen density. At density 2.0 this
                    // gives 260 px. setLayoutParams then makes the new height take effect.
                    int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130, mCtx.getResources().getDisplayMetrics());

                    params.height= pixels;
                    holder.layout.setLayoutParams(params);

                    // Context.getDrawable(int) exists only from API 21.
                    holder.deployImg.setBackground(mCtx.getDrawable(R.drawable.ic_arrow_up_black_24dp));

                    holder.isDeploy = true;

                } else{
                    holder.deployImg.setBackground(mCtx.getDrawable(R.drawable.ic_arrow_down_black_24dp));

                    ViewGroup.LayoutParams params = holder.layout.getLayoutParams();
                    // The collapsed height, 70 dp, is 140 px at density 2.0.
                    int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, mCtx.getResources().getDisplayMetrics());

                    params.height= pixels;
                    holder.layout.setLayoutParams(params);

                    holder.isDeploy = false;
                }

            }
        });

        // button3 opens the entry's details in both modes.
        holder.button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBalanceDetailClickListener.onBalanceDetailClick(gainHistory);
            }
        });

        // In gain mode, button1 claims and button2 reports the entry as paid.
        // Otherwise button1 pays with Lydia and button2 is hidden.
        if(isGain){
            holder.button1.setText(mCtx.getString(R.string.entry_claim));
            holder.button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBalanceDetailClickListener.onBalanceClaimClick(gainHistory);
                }
            });

            holder.button2.setText(mCtx.getString(R.string.entry_to_pay));
            holder.button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBalanceDetailClickListener.onBalancePaidClick(gainHistory);
                }
            });
        } else {
            holder.button1.setText(mCtx.getString(R.string.entry_pay_with_lydia));
            // TextView.setTextSize(float) takes scaled pixels, so this is 10 sp.
            holder.button1.setTextSize(10);
            holder.button2.setText(mCtx.getString(R.string.entry_pay_with_paypal));
            // Hidden with no listener in this mode. Since isGain never changes, no row bound by
            // this adapter needs the button made visible again.
            holder.button2.setVisibility(View.GONE);

            holder.button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBalanceDetailClickListener.onBalancePayLydiaClick(gainHistory);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return gainHistoryArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public CardView layout;
        public ImageView logo;
        public TextView name;
        public TextView state;
        public Button button1;
        public Button button2;
        public Button button3;
        public ImageView deployImg;

        /**
         * Starts collapsed for each new holder. The click handler is the only code here that
         * changes it.
         */
        public boolean isDeploy = false;

        public MyViewHolder(View view) {
            super(view);

            this.layout = (CardView) view.findViewById(R.id.balance_card_view);
            this.logo = (ImageView) view.findViewById(R.id.logo);
            this.name = (TextView) view.findViewById(R.id.name);
            this.state = (TextView) view.findViewById(R.id.state);
            this.button1 = (Button) view.findViewById(R.id.button_1);
            this.button2 = (Button) view.findViewById(R.id.button_2);
            this.button3 = (Button) view.findViewById(R.id.button_3);
            this.deployImg = (ImageView) view.findViewById(R.id.deploy_img);

        }
    }

    /**
     * Each callback that takes an argument gets the GainHistory bound to the tapped row.
     */
    public interface OnBalanceDetailClickListener{
        void onBalanceClick();
        void onBalanceDetailClick(GainHistory gainHistory);
        void onBalanceClaimClick(GainHistory gainHistory);
        void onBalancePayPaypalClick(GainHistory gainHistory);
        void onBalancePayLydiaClick(GainHistory gainHistory);
        void onBalancePaidClick(GainHistory gainHistory);
    }
}
