package cz.cylelin.aevi.smartpos.payment.card;

/**
 * Fragment whose layout is set from a {@link StateLayoutModel}.
 */
interface StateLayoutFragment {

  /**
   * Applies position, width and padding from the model; tag identifies the caller.
   */
  void applyLayout(StateLayoutModel model, String tag);

}
