package payment;
public class PurchasingWebFragment extends androidx.fragment.app.Fragment {}
