package cn.beecloud;

/**
 * Test-only switch of the BeeCloud stand-in (BCPay.answerPaid is package-private): while on,
 * payments are answered paid (SUCCESS) instead of unpaid.
 */
public class PaidAnswer {

    public static void set(boolean paid) {
        BCPay.answerPaid = paid;
    }
}
