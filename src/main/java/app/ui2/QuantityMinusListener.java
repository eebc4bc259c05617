/*
 * Lowers a QuantityView's quantity by one on tap and redraws it. Nothing happens once the quantity
 * is at or below minQuantity.
 */
package app.ui2;

import android.view.View;

import com.dalvanix.common.widget.QuantityView;

public class QuantityMinusListener implements View.OnClickListener {

    public final QuantityView quantityView;

    public QuantityMinusListener(QuantityView quantityView) {
        this.quantityView = quantityView;
    }

    @Override
    public void onClick(View v) {
        if (quantityView.quantity > quantityView.minQuantity) {
            quantityView.quantity--;
            quantityView.refreshNumber();
        }
    }
}
