/*
 * Shows one row per test question with its score, binding the question name and its result from
 * two parallel arrays by the same position.
 */
package ru.ralvovel.internetigra.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ru.ralvovel.internetigra.R;

// адаптер для recyclerView, который выводит вопросы теста и оценки за них

public class AdapterForStatTest extends RecyclerView.Adapter<AdapterForStatTest.ViewHolder> {
    /**
     * Parallel to nameQuestion: entry i is the result for question i, so it needs at least as many
     * entries as nameQuestion has.
     */
    private int[] resultQuestion;
    private String[] nameQuestion;


    public AdapterForStatTest(String[] nameQuestion, int[] resultQuestion) {
        this.resultQuestion = resultQuestion;
        this.nameQuestion = nameQuestion;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_answer,parent,false);

        return new ViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        viewHolder.name.setText(nameQuestion[position]);
        // Appending an empty string turns the int into text, because setText with a bare int would
        // look it up as a string resource id.
        viewHolder.score.setText(resultQuestion[position]+"");
    }

    @Override
    public int getItemCount() {
        return nameQuestion.length;
    }


    class ViewHolder extends RecyclerView.ViewHolder{
        private TextView name;
        private TextView score;

        public ViewHolder(View itemView, int viewType) {
            super(itemView);

            name = itemView.findViewById(R.id.tvStatNameQuestion);
            score = itemView.findViewById(R.id.tvStatResultAnswer);
        }
    }
}
