/*
 * Shows a list of banks as a RecyclerView with one button per bank, labelled with the bank's name.
 * Tapping a button hands that button and its bank to the listener supplied at construction. The
 * adapter stores the caller's list reference and reads it on every bind and count, so the caller
 * must notify the adapter after changing that list.
 */
package com.talvirix.mealtemple.ui.profile.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.api.model.Bank;

import java.util.List;

public class BankListAdapter extends RecyclerView.Adapter<BankListAdapter.MyViewHolder> {

    private final List<Bank> bankArrayList;

    /**
     * Receives every tap. It is called with the row's button and the bank bound to that row at the
     * moment of the tap.
     */
    private final BankListItemClicklistener bankListItemClicklistener;

    public interface BankListItemClicklistener{
        void onBanklistItemClick(View view, Bank bank);
    }

    public BankListAdapter(List<Bank> bankArrayList, BankListItemClicklistener bankListItemClicklistener) {
        this.bankArrayList = bankArrayList;
        this.bankListItemClicklistener = bankListItemClicklistener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView=LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_bank_list_item,parent,false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        final Bank bank= bankArrayList.get(position);
        holder.button.setText(bank.getName());
        // The listener is replaced on every bind, so a recycled holder reports the bank for its
        // current position rather than one it showed earlier.
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bankListItemClicklistener.onBanklistItemClick(holder.button,bank);
            }
        });
    }

    @Override
    public int getItemCount() {
        return bankArrayList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        View row;
        Button button;

        MyViewHolder(@NonNull View row) {
            super(row);
            // The cast requires the view with id bank_item in activity_bank_list_item to be a
            // Button. Otherwise construction throws ClassCastException.
            button=(Button) row.findViewById(R.id.bank_item);
            this.row=row;
        }
    }
}
