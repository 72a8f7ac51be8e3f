package cz.cylelin.aevi.smartpos.ui.fragment;

/* synthetic */
class InventoryFragment$1 {

}
