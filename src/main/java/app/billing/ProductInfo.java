package app.billing;

/** The store's details of a purchased item. */
public interface ProductInfo {
}
