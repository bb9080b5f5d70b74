package app.ads;

/**
 * One product's details as a screen's product-details query names them.
 */
public class ProductDetail {
}
