/*
 * Raises a QuantityView's quantity by one on tap and redraws it. Nothing happens once the quantity
 * is at or above maxQuantity.
 */
package app.ui2;

import android.view.View;

import com.dalvanix.common.widget.QuantityView;

public class QuantityPlusListener implements View.OnClickListener {

    public final QuantityView quantityView;

    public QuantityPlusListener(QuantityView quantityView) {
        this.quantityView = quantityView;
    }

    @Override
    public void onClick(View v) {
        if (quantityView.quantity < quantityView.maxQuantity) {
            quantityView.quantity++;
            quantityView.refreshNumber();
        }
    }
}
