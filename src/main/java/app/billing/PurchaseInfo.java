/*
 * Tells whether the item is done and gives its sku.
 */
package app.billing;

/** One purchased item as the callbacks see it. */
public interface PurchaseInfo {
    boolean isSuccess();

    String getSku();
}
