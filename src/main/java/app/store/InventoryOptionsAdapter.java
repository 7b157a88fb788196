/*
 * Parses one inventory item's JSON into sub-items, choice groups and option groups, and shows them
 * in one RecyclerView list. The list runs: a description row with a quantity picker and a
 * horizontal sub-item list, then each choice group's header and rows, then each option group's
 * header and rows, then a notes row. Adapter positions are mapped back to a group and an index by
 * arithmetic over group sizes, and header positions are computed once in the constructor. Tapping
 * a row toggles a flag in the parsed model, keeps the group's selection limit, rebinds the list
 * and reports a new total through TotalListener. calculateTotal, areChoiceRequirementsMet and
 * buildOrderItem all read the same model state, and buildOrderItem turns the selections, quantity
 * and notes text into a GrabOrderItem.
 */
package app.store;

import app.analytics.AnalyticsTracker;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;

import app.cursus.data.format.CalorieFormatter;
import app.cursus.data.format.CurrencyFormatter;

import com.welsanix.sky.grabsdk.GrabInventoryChoice;
import com.welsanix.sky.grabsdk.GrabInventoryOption;
import com.welsanix.sky.grabsdk.GrabOrderItem;
import com.welsanix.sky.grabsdk.NumberPicker;
import com.welsanix.sky.grabsdk.StoreShoppingActivity;
import com.welsanix.sky.grabsdk.StyledTextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter also acts as the quantity picker's listener, so quantity changes arrive in
 * onNumberChanged and update the running total.
 */
public class InventoryOptionsAdapter extends RecyclerView.Adapter<InventoryOptionsAdapter.ItemViewHolder> implements NumberPicker.NumberChangeListener {
    /**
     * View types in list order: position 0 is the description, then choice headers and rows, then
     * option headers and rows, and the last position is the notes row.
     */
    public static final int TYPE_DESCRIPTION = 0;
    public static final int TYPE_CHOICE_HEADER = 1;
    public static final int TYPE_OPTION_HEADER = 2;
    public static final int TYPE_CHOICE_ROW = 3;
    public static final int TYPE_OPTION_ROW = 4;
    public static final int TYPE_NOTES = 5;

    public Context context;
    public List<StoreInventoryItem> subItems;
    /**
     * Choice groups come first in the list. Their row count is what countSubItemRows returns.
     */
    public List<OptionGroup> choiceGroups;
    /**
     * Option groups follow the choice groups in the list. For each group, getGroupId holds the
     * group name and getGroupName holds the selection limit string.
     */
    public List<StoreGroup> optionGroups;
    public LayoutInflater inflater;
    public JSONObject itemJson;
    public ItemClickListener itemClickListener;
    public boolean showCalories = false;
    /**
     * This set is filled once in the constructor from the group sizes, so it goes stale if the
     * group lists are changed later.
     */
    public Set<Integer> headerPositions;
    public MenuOptionAdapter subItemAdapter ;
    public TotalListener totalListener;
    /**
     * Besides the notes text, this flag also restores the saved quantity and stops the first
     * sub-item from being preselected.
     */
    public boolean loadSavedNotes = false;
    /**
     * Set on the first notes bind, so later rebinds from notifyDataSetChanged do not overwrite
     * what the user typed.
     */
    private boolean savedNotesApplied = false;

    public MenuOptionAdapter.AmountListener subItemListener;

    /**
     * Assigned when the notes row is inflated, so it stays null until that row is created.
     * buildOrderItem reads it.
     */
    public EditText specialNotesInput;

    public boolean showNotes = true;

    /**
     * This multiplies every selected price in calculateTotal. It is replaced by the picker value
     * or by the saved "quantity".
     */
    public int quantity = 1;


    /**
     * Both group lists must be parsed before buildHeaderPositions runs, because it walks their
     * sizes. Calories are shown only when the user is signed in.
     */
    public InventoryOptionsAdapter(Context context, JSONObject itemJson, boolean isSignedIn, boolean showNotes, boolean loadSavedNotes) {
        this.itemJson = itemJson;
        this.context = context;
        this.showCalories = isSignedIn;
        subItems = parseSubItems();
        optionGroups = parseOptionGroups();
        choiceGroups = parseChoiceGroups();

        headerPositions = buildHeaderPositions();
        this.loadSavedNotes = loadSavedNotes;
        this.showNotes = showNotes;

        inflater = LayoutInflater.from(context);
    }

    /**
     * Appends the limit only when it is above zero. Example: the group "Sauces" with a selection
     * of "2" gives "Sauces - Select up to 2". A limit of "0" leaves just the name.
     */
    private String getOptionHeaderTitle(int position) {
        Pair<Integer, Integer> optionPosition = findOptionPosition(position);
        StoreGroup optionGroup = optionGroups.get(optionPosition.first);

        String title = optionGroup.getGroupId();
        // Integer.valueOf throws NumberFormatException if the optionSelection string is not an
        // integer.
        int maxOptions = Integer.valueOf(optionGroup.getGroupName());

        if (maxOptions > 0) {
            title = new StringBuilder().append(title).append(String.format(" - Select up to %s", optionGroup.getGroupName())).toString();
        }

        return title;
    }


    /**
     * Reads "inventoryMainOptionChoice.options". A JSONException stops parsing, and only the
     * groups completed before it are returned, so a missing key gives an empty list.
     */
    private List<StoreGroup> parseOptionGroups() {
        List<StoreGroup> optionGroupList = new ArrayList<>();

        try {
            JSONObject option = itemJson.getJSONObject("inventoryMainOptionChoice");

            if (option.getJSONArray("options").length() > 0) {
                int sizeOfArray = option.getJSONArray("options").length();


                for (int i = 0; i < sizeOfArray; i++) {
                    StoreGroup storeGroup = new StoreGroup();
                    JSONObject jsonObject = option.getJSONArray("options").getJSONObject(i);
                    int sizeOfArray1 = jsonObject.getJSONArray("inventoryOptions").length();

                    storeGroup.setGroupId(jsonObject.getString("optionGroupName"));
                    storeGroup.setGroupName(jsonObject.getString("optionSelection"));

                    List<OrderDetail> orderDetailList = new ArrayList<>();

                    for (int j = 0; j < sizeOfArray1; j++) {
                        JSONObject optionArray = jsonObject.getJSONArray("inventoryOptions").getJSONObject(j);
                        OrderDetail orderDetail = new OrderDetail();
                        // The option's calorie count is kept in the quantity field, and the cost
                        // string in the id field. onBindViewHolder and calculateTotal read them
                        // back from there.
                        orderDetail.quantity = optionArray.optInt("calorieCount", 0);
                        orderDetail.setId(optionArray.getString("optionCost"));
                        orderDetail.setSubtitle(optionArray.getString("optionID"));
                        orderDetail.setTitle(optionArray.getString("optionDescription"));
                        orderDetail.setEnabled(optionArray.getBoolean("selected"));
                        orderDetail.setImageUrl(optionArray.getString("optionGroupName"));
                        orderDetail.setDescription(optionArray.getString("optionOrder"));

                        orderDetailList.add(orderDetail);
                    }

                    storeGroup.setItems(orderDetailList);
                    optionGroupList.add(storeGroup);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return optionGroupList;
    }

    /**
     * Counts one header row plus one row per option in each group. Example: groups of 4 and 2
     * options give 8 rows.
     */
    private int countOptionRows() {
        int rowCount = 0;

        for (StoreGroup optionGroup : optionGroups) {
            rowCount += 1 + optionGroup.getItems().size();
        }

        return rowCount;
    }

    /**
     * Builds one StoreInventoryItem per entry in "inventoryItemSubs". A missing key or a bad entry
     * ends parsing and keeps the items already added.
     */
    private List<StoreInventoryItem> parseSubItems() {
        List<StoreInventoryItem> subItemsList = new ArrayList<>();

        try {
            int sizeOfArray = itemJson.getJSONArray("inventoryItemSubs").length();

            if (sizeOfArray > 0) {
                for (int i = 0; i < sizeOfArray; i++) {
                    JSONObject jsonObject = itemJson.getJSONArray("inventoryItemSubs").getJSONObject(i);
                    StoreInventoryItem subItem = new StoreInventoryItem();
                    // name is the sub-item's own name, not the parent item's.
                    subItem.calorieCount = jsonObject.optInt("calorieCount", 0);
                    subItem.setInventoryOrder(jsonObject.getString("inventoryOrder"));
                    subItem.setSubId(jsonObject.getString("inventoryItemSubID"));
                    subItem.setInventoryItemId(jsonObject.getString("inventoryItemID"));
                    subItem.setCost(jsonObject.getString("cost"));
                    subItem.setName(jsonObject.getString("inventoryItemSubName"));
                    subItem.setSelected(jsonObject.getBoolean("selected"));
                    // upsaleItem and taxRate come from the parent item, so every sub-item gets the
                    // same upsale flag and tax rate.
                    subItem.setUpsaleItem(itemJson.getBoolean("inventoryUpsaleItem"));
                    subItem.setTaxRate(itemJson.getDouble("taxRate"));
                    subItemsList.add(subItem);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return subItemsList;
    }


    /**
     * Choice headers start at position 1, right after the description. Each group moves the next
     * header on by 1 plus its row count, and option groups carry on from where the choice groups
     * end. Example: choice groups of 3 and 2 and an option group of 4 give the headers {1, 5, 8}.
     */
    private Set<Integer> buildHeaderPositions() {
        Set<Integer> headerSet = new HashSet<>();
        int lastIndex = 1;

        for (OptionGroup choiceGroup : choiceGroups) {
            headerSet.add(lastIndex);
            lastIndex += 1 + choiceGroup.getChoices().size();
        }

        for (StoreGroup optionGroup : optionGroups) {
            headerSet.add(lastIndex);
            lastIndex += 1 + optionGroup.getItems().size();
        }

        return headerSet;
    }


    @Override
    public int getItemCount() {
        // The 2 covers the description row and the notes row. With the example above this is 2 + 5
        // + 7 = 14 positions, and notes sits at position 13.
        return 2 + countOptionRows() + countSubItemRows();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_DESCRIPTION;
        }

        else if (position == getItemCount() - 1) {
            return TYPE_NOTES;
        }

        else if (headerPositions.contains(position)) {
            // A choice header can sit at most at countSubItemRows() minus its last group's size,
            // while the first option header is at countSubItemRows() + 1. So comparing with that
            // count tells the two header kinds apart.
            return position > countSubItemRows() ? TYPE_OPTION_HEADER : TYPE_CHOICE_HEADER;
        }

        else {
            int choiceRows = countSubItemRows();
            int optionRows = countOptionRows();

            // Choice rows occupy positions 1 to countSubItemRows(); headers have already been
            // handled above. Anything past that range, or anything when there are no choice
            // groups, is an option row.
            if (choiceRows > 0 && position < 1 + choiceRows) {

                return TYPE_CHOICE_ROW;
            }

            return TYPE_OPTION_ROW;
        }
    }


    /**
     * For choice groups, getTitle holds the group name and getGroupId holds the choiceSelection
     * count, so a count of "1" gives "Name - Choose 1".
     */
    private String getChoiceHeaderTitle(int position) {
        Pair<Integer, Integer> choicePosition = findChoicePosition(position);
        OptionGroup optionGroup = choiceGroups.get(choicePosition.first);

        String title = optionGroup.getGroupId();
        title = optionGroup.getTitle();
        // A choiceSelection that is not an integer makes Integer.valueOf throw here.
        int maxOptions = Integer.valueOf(optionGroup.getGroupId());

        if (maxOptions > 0) {
            title = new StringBuilder().append(title).append(String.format(" - Choose %s", optionGroup.getGroupId())).toString();
        }

        return title;
    }


    // maps an adapter position to (choice group index, index within that group)
    private Pair<Integer, Integer> findChoicePosition(int position) {
        int index = 0;
        int groupIndex = 0;

        for (OptionGroup optionGroup : choiceGroups) {
            // This stops at the first group whose last choice row is at or after position.
            // Example: with group sizes 3 and 2, position 6 fails group 0 (last row 4), moves
            // index to 4, then stops in group 1 (last row 7).
            if (2 + index + optionGroup.getChoices().size() - 1 >= position) {
                break;
            }
            index += 1 + optionGroup.getChoices().size();
            groupIndex++;
        }

        // The 2 skips the description and the group's header, so position 6 in that example maps
        // to (1, 0).
        int subItemIndex = position - (2 + index);

        return new Pair<>(groupIndex, subItemIndex);
    }

    /**
     * Despite the name, this counts the rows of the choice groups, one header plus one row per
     * choice each. It is recomputed on every call.
     */
    private int countSubItemRows() {
        int rowCount = 0;

        for (OptionGroup choiceGroup : choiceGroups) {
            rowCount += 1 + choiceGroup.getChoices().size();
        }
        return rowCount;
    }

    /**
     * Each choice group must have exactly its choiceSelection count selected; this is not a
     * maximum. A group with "0" passes only when nothing is selected in it. With no choice groups
     * the result is true.
     */
    public boolean areChoiceRequirementsMet() {
        boolean result = true;

        if (choiceGroups.size() > 0) {
            for(int i=0;i<choiceGroups.size(); i++){
                List<Choice> choices = choiceGroups.get(i).getChoices();
                int selectLimit = Integer.valueOf(choiceGroups.get(i).getGroupId());
                int selectCount=0;

                for (int j=0;j<choices.size(); j++) {
                    Choice choiceGroup = choices.get(j);

                    if (choiceGroup.isSelected()) {
                        selectCount += 1;
                    }
                }
                // The first group that misses its count ends the check.
                if (selectCount != selectLimit) {
                    result = false;
                    break;
                }
            }
        }

        return result;
    }

    // maps an adapter position to (option group index, index within that group)
    private Pair<Integer, Integer> findOptionPosition(int position) {

        int index = 0;
        int groupIndex = 0;

        for (StoreGroup optionGroup : optionGroups) {
            // This is the same walk as findChoicePosition, shifted past all choice rows. Example:
            // with 5 choice rows and option groups of 4 and 2, position 13 falls in group 1 at
            // index 0.
            if (2 + countSubItemRows() + index + optionGroup.getItems().size() - 1 >= position) {
                break;
            }
            index += 1 + optionGroup.getItems().size();
            groupIndex++;
        }

        int optionIndex = position - (2 + countSubItemRows() + index);

        return new Pair<>(groupIndex, optionIndex);

    }

    public List<StoreInventoryItem> getSubItems() {
        return subItems;
    }


    /**
     * Each holder keeps its own viewType from construction. onBindViewHolder dispatches on that
     * field rather than on the position.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public StyledTextView nameView;
        public StyledTextView calorieView;
        public StyledTextView priceView;
        public StyledTextView descriptionView;
        public RadioButton optionCheckBox;
        public int viewType ;

        public EditText specialNotesInputRow;
        public StyledTextView specialNotesLabelRow;
        public InventoryOptionsAdapter adapter ;
        public NumberPicker numberPicker;
        public RecyclerView subItemView;

        public ItemViewHolder(View view, int type, InventoryOptionsAdapter optionsAdapter) {
            super(view);
            adapter = optionsAdapter;
            // Option rows get checkbox-style drawables and choice rows get radio-style ones.
            // Tapping either the button or the whole row runs toggleSelection.
            if (type == TYPE_CHOICE_ROW || type == TYPE_OPTION_ROW) {
                optionCheckBox = (RadioButton) view.findViewById(AppResources.Id.option_name);
                nameView = (StyledTextView) view.findViewById(AppResources.Id.option_name_text);
                calorieView = (StyledTextView) view.findViewById(AppResources.Id.option_calorie);
                priceView = (StyledTextView) view.findViewById(AppResources.Id.option_price);
                viewType=type;
                Drawable checkBoxDrawable= null;
                if(type==TYPE_OPTION_ROW) {
                    checkBoxDrawable= StoreSdk.getGrabStyles().getCheckBoxCheckStateDrawables(context);
                }else {
                    checkBoxDrawable= StoreSdk.getGrabStyles().getRadioButtonCheckStateDrawables(context);
                }
                // When the shared styles supply no drawable, fixed app resources are used instead.
                if(checkBoxDrawable==null){
                    if(type ==TYPE_OPTION_ROW) {
                        checkBoxDrawable = context.getResources().getDrawable(AppResources.DrawableIds.radio_background);
                    } else {
                        checkBoxDrawable = context.getResources().getDrawable(AppResources.DrawableIds.radio_food_options);
                    }
                }

                optionCheckBox.setButtonDrawable(checkBoxDrawable);
                optionCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toggleSelection(viewType) ;
                    }
                });
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toggleSelection(viewType) ;
                    }
                });
                view.setClickable(true);

            } else if (type == TYPE_NOTES) {
                viewType=TYPE_NOTES ;
                specialNotesInputRow = (EditText) view.findViewById(AppResources.Id.specialnotesedittext);
                specialNotesLabelRow = (StyledTextView) view.findViewById(AppResources.Id.specialnotes);
            } else if (type == TYPE_CHOICE_HEADER || type == TYPE_OPTION_HEADER) {
                descriptionView = (StyledTextView) view.findViewById(AppResources.Id.option_header_text);
                viewType=type;
            } else {
                // Every other type is the description row. It wires the quantity picker to this
                // adapter and sets up the sub-item strip.
                numberPicker = (NumberPicker) view.findViewById(AppResources.Id.picker);
                numberPicker.setListner(InventoryOptionsAdapter.this);
                // When saved data is loaded, the picker label, the picker number and the adapter
                // quantity all take the saved "quantity". If the key is missing, all three are
                // left as they were.
                if(loadSavedNotes) {
                    try {
                        numberPicker.numberLabel.setText(itemJson.getString("quantity"));
                        numberPicker.number = itemJson.getInt("quantity");
                        quantity = itemJson.getInt("quantity");
                    } catch (JSONException e) {}
                }
                descriptionView = (StyledTextView) view.findViewById(AppResources.Id.item_descrption_textView);
                subItemView = (RecyclerView) view.findViewById(AppResources.Id.item_sub);

                // With fewer than two sub-items there is nothing to choose, so the horizontal list
                // is hidden.
                if (subItems.size() < 2) {
                    subItemView.setVisibility(View.GONE);
                }


                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                subItemView.setLayoutManager(layoutManager);

                // When nothing saved is loaded, the first sub-item is preselected. This needs at
                // least one sub-item.
                if(!optionsAdapter.loadSavedNotes) subItems.get(0).setSelected(true);

                // Scales count down from size + 1. Example: three sub-items get 4, 3 and 2 in list
                // order.
                int dotScale = subItems.size() + 1 ;

                for (StoreInventoryItem subItem : subItems) {
                    subItem.setDotScale(dotScale--);
                }



                subItemAdapter = new MenuOptionAdapter(context,optionsAdapter, subItems, showCalories);
                // subItemListener is passed on only here, so setSubItemListener must be called
                // before this row's holder is created.
                subItemAdapter.setAmountListener(subItemListener);
                subItemView.setAdapter(subItemAdapter);
                // Reports the starting total as soon as the description row exists, so
                // setTotalListener must have been called first.
                totalListener.onTotalChanged(calculateTotal());
                viewType=TYPE_DESCRIPTION;
            }

        }

        /**
         * Both branches enforce a group limit in the same way. When the tapped item is unselected
         * and the group is already at a positive limit, other selected items are cleared in list
         * order until the count drops below the limit. Then the tapped item is flipped. Example:
         * limit 1 with A selected and B tapped clears A and then selects B. A limit of 0 applies
         * no cap, and tapping a selected item just clears it.
         */
        private void toggleSelection(int viewType) {
            // there is seperate logic for radio button and for checkbox seletion handling

            if (viewType == TYPE_CHOICE_ROW) {
                Pair<Integer, Integer> choicePosition = findChoicePosition(getAdapterPosition());
                Choice selectedChoice = choiceGroups.get(choicePosition.first).getChoices().get(choicePosition.second);
                OptionGroup optionGroup = choiceGroups.get(choicePosition.first);
                int selectedCount = 0;

                for (Choice choice : optionGroup.getChoices()) {
                    if (choice.isSelected()) {
                        selectedCount += 1;
                    }
                }


                for (Choice choice : optionGroup.getChoices()) {
                    // The limit check uses the running selectedCount, so no more items are cleared
                    // than are needed to make room for the tapped one.
                    if (!selectedChoice.isSelected()
                            && Integer.valueOf(optionGroup.getGroupId()) > 0
                            && selectedCount >= Integer.valueOf(optionGroup.getGroupId())
                            && !choice.equals(selectedChoice)
                            && choice.isSelected()) {
                        choice.setSelected(false);
                        selectedCount -= 1;

                        if (selectedCount < Integer.valueOf(optionGroup.getGroupId())) {
                            break;
                        }
                    }
                }


                selectedChoice.setSelected(!selectedChoice.isSelected());
                // A full rebind refreshes every row whose flag may have been cleared above, not
                // just the tapped one.
                notifyDataSetChanged();
            }

            else {
                    // Option rows use the same rule, with isEnabled as the selected flag and
                    // getGroupName as the limit.
                    Pair<Integer, Integer> optionPosition = findOptionPosition(getAdapterPosition());
                    StoreGroup optionGroup = optionGroups.get(optionPosition.first);
                    OrderDetail selectedOption = optionGroups.get(optionPosition.first).getItems().get(optionPosition.second);
                int selectedCount = 0;

                for (OrderDetail option : optionGroup.getItems()) {
                    if (option.isEnabled()) {
                        selectedCount += 1;
                    }
                }


                for (OrderDetail option : optionGroup.getItems()) {
                    if (!selectedOption.isEnabled()
                            && Integer.valueOf(optionGroup.getGroupName()) > 0
                            && selectedCount >= Integer.valueOf(optionGroup.getGroupName())
                            && !option.equals(selectedOption)
                            && option.isEnabled()) {
                        option.setEnabled(false);
                        selectedCount -= 1;

                        if (selectedCount < Integer.valueOf(optionGroup.getGroupName())) {
                            break;
                        }
                    }
                }

                selectedOption.setEnabled(!selectedOption.isEnabled());
                notifyDataSetChanged();
            }
            // The total is recomputed after every toggle, whichever branch ran.
            totalListener.onTotalChanged(calculateTotal());

        }

        /**
         * Forwards to itemClickListener, if one is set, with the holder's position.
         */
        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(view, getPosition());
            }
        }
    }

    /**
     * Each price string is parsed and multiplied by quantity. The total covers the sub-items whose
     * isSelected() is true, every enabled option and every selected choice. Example: a sub-item at
     * 5.00, an option at 0.50, a choice at 1.00 and a quantity of 2 give 13.00. A non-numeric
     * price makes Float.parseFloat throw.
     */
    public float calculateTotal() {
        float total = 0;
        for (int i=0; i<subItems.size(); ++i) {
            if (subItems.get(i).isSelected()) {
                total += Float.parseFloat(subItems.get(i).getCost())*quantity;
            }
        }
        for (int i=0; i<optionGroups.size(); ++i) {
            List<OrderDetail> orderDetaiList = optionGroups.get(i).getItems();
            for (int j=0; j<orderDetaiList.size(); ++j) {
                OrderDetail orderDetail = orderDetaiList.get(j);
                if (orderDetail.isEnabled()) {
                    total += Float.parseFloat(orderDetail.getId())*quantity;
                }
            }
        }
        for (int i=0; i<choiceGroups.size(); ++i) {
            List<Choice> choicetList = choiceGroups.get(i).getChoices();
            for (int j=0; j<choicetList.size(); ++j) {
                Choice choice = choicetList.get(j);
                if (choice.isSelected()) {
                    total += Float.parseFloat(choice.getId())*quantity;
                }
            }
        }
        return total;
    }


    /**
     * Builds the order from the current model state. This needs at least one sub-item, and
     * Double.valueOf throws on a price that is not numeric.
     */
    public GrabOrderItem buildOrderItem() {
        // pos ends at the last sub-item whose isSelected() is true. If none is true it stays 0, and
        // the first sub-item is used.
        int pos=0 ;
        for (int i=0; i<subItems.size(); i++) {
            if (subItems.get(i).isSelected()) {
                pos=i ;
            }
        }
        List<GrabInventoryOption> inventoryOptions = new ArrayList<GrabInventoryOption>();
        //to collect info about selected choices from list view
        List<GrabInventoryChoice> inventoryChoices = new ArrayList<GrabInventoryChoice>();
        for (int i=0; i<choiceGroups.size(); ++i) {
            List<Choice> choicetList = choiceGroups.get(i).getChoices();
            for (int j=0; j<choicetList.size(); ++j) {
                Choice choice = choicetList.get(j);
                // A fresh choice object is built on each pass, but only selected choices are
                // filled in and added. The choiceID is kept in getImage and the description in
                // getCost.
                GrabInventoryChoice inventoryChoice = new GrabInventoryChoice();
                if (choice.isSelected()) {
                    inventoryChoice.setInventoryChoiceId(choice.getImage());
                    inventoryChoice.setInventoryChoicePrice(Double.valueOf(choice.getId()));
                    inventoryChoice.setInventoryChoiceName(choice.getCost());
                    inventoryChoice.setInventoryChoiceOrder(choice.getOrder());
                    inventoryChoice.setInventoryChoiceGroupName(choiceGroups.get(i).getTitle());
                    inventoryChoice.setInventoryChoiceSelection(choiceGroups.get(i).getGroupId());
                    inventoryChoices.add(inventoryChoice);
                }
            }
        }

        //to collect info about selected options from list view
        for (int i=0; i<optionGroups.size(); ++i) {
            List<OrderDetail> orderDetaiList = optionGroups.get(i).getItems();
            for (int j=0; j<orderDetaiList.size(); ++j) {
                OrderDetail orderDetail = orderDetaiList.get(j);
                GrabInventoryOption inventoryOption = new GrabInventoryOption();
                if (orderDetail.isEnabled()) {
                    // Mapped from what parseOptionGroups stored: subtitle is the optionID, id is
                    // the cost, title is the description, and description is the optionOrder.
                    inventoryOption.setInventoryOptionId(orderDetail.getSubtitle());
                    inventoryOption.setInventoryOptionPrice(Double.valueOf(orderDetail.getId()));
                    inventoryOption.setInventoryOptionName(orderDetail.getTitle());
                    inventoryOption.setInventoryOptionOrder(orderDetail.getDescription());
                    inventoryOption.setInventoryOptionGroupName(optionGroups.get(i).getGroupId());
                    inventoryOption.setInventoryOptionSelection(optionGroups.get(i).getGroupName());
                    inventoryOptions.add(inventoryOption);
                }
            }
        }
        GrabInventoryOption[] inventory_options = inventoryOptions.toArray(new GrabInventoryOption[inventoryOptions.size()]);
        GrabOrderItem grabOrderItem = new GrabOrderItem();
        grabOrderItem.setInventoryOptions(inventory_options);

        GrabInventoryChoice[] grabInventoryChoices = inventoryChoices.toArray(new GrabInventoryChoice[inventoryChoices.size()]);
        grabOrderItem.setInventoryChoices(grabInventoryChoices);

        // Instructions are set only after the notes row has been inflated and holds text.
        if (specialNotesInput != null && specialNotesInput.length() > 0)
            grabOrderItem.setInstructions(specialNotesInput.getText().toString());
        grabOrderItem.setInventorySubID(subItems.get(pos).getSubId());
        grabOrderItem.setInventorySubName(subItems.get(pos).getName());
        // The item counts as a single sub-item when the list has at most one entry.
        grabOrderItem.setSingleSubItem(subItems.size() > 1 ? false : true) ;
        grabOrderItem.setInventoryUpsellItem(subItems.get(pos).isUpsaleItem());
        // If any of these parent keys is missing, the rest of this block is skipped and those
        // fields are not set. The base price and quantity below are still applied.
        try {
            //sending parent inventory items info also
            grabOrderItem.setInventoryOrder(itemJson.getString("inventoryOrder"));
            grabOrderItem.setInventoryItemID(itemJson.getString("inventoryItemID"));
            grabOrderItem.setInventoryItemName(itemJson.getString("inventoryItemName"));
            grabOrderItem.setTaxRate(itemJson.getDouble("taxRate"));
        } catch (JSONException e) {

        }
        grabOrderItem.setBasePrice(Double.valueOf(subItems.get(pos).getCost()));
        grabOrderItem.setQuantity(quantity);
        return grabOrderItem;
    }

    /**
     * The layout follows viewType. The holder constructor then binds its views and, for the
     * description row, does its one-time setup.
     */
    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflatedView;

        if (viewType == TYPE_CHOICE_ROW || viewType == TYPE_OPTION_ROW) {
            inflatedView = inflater.inflate(AppResources.Layout.option_row, parent, false);
        }  else if (viewType == TYPE_NOTES) {
            inflatedView = inflater.inflate(AppResources.Layout.checkout_special_notes, parent, false);
            // The most recently inflated notes field becomes the one buildOrderItem reads.
            specialNotesInput = (EditText) inflatedView.findViewById(AppResources.Id.specialnotesedittext);
        } else if (viewType == TYPE_CHOICE_HEADER || viewType == TYPE_OPTION_HEADER) {
            inflatedView = inflater.inflate(AppResources.Layout.option_header, parent, false);
        } else {
            inflatedView = inflater.inflate(AppResources.Layout.checkout_header, parent, false);
        }

        return new ItemViewHolder(inflatedView, viewType, this);
    }

    /*
     * this method carry out logic to handle the scenarios when quantity numberpicker value is changed
     * tracking events are made if value is increase or decrease
     * base price of product is multiplied with number and final product value is shown when value is changed
     */
    @Override
    public void onNumberChanged(int newValue) {

        int oldValue = quantity;
        // Analytics fires only when the value changes direction. Any exception is swallowed,
        // including a failed cast when context is not a StoreShoppingActivity, so the quantity is
        // still updated.
        try {
            if(oldValue<newValue) {
                new AnalyticsTracker().trackEvent((StoreShoppingActivity) context, "22", "plus, new value:"+newValue) ;
            }else if(oldValue>newValue) {
                new AnalyticsTracker().trackEvent((StoreShoppingActivity) context, "23", "minus, new value:"+newValue) ;
            }
            }catch (Exception e) {

        }
        quantity = newValue ;
        totalListener.onTotalChanged(calculateTotal());
    }

    /**
     * True only for a positive quantity, so a picker set to 0 gives false.
     */
    public boolean hasQuantity() {
        if(quantity>0) {
            return true ;
        } else {
            return false ;
        }
    }

    public void setTotalListener(TotalListener totalListener) {
        this.totalListener = totalListener;
    }

    public void setSubItemListener(MenuOptionAdapter.AmountListener subItemListener) {
        this.subItemListener = subItemListener;
    }

    /**
     * Uses holder.viewType set at creation, and positions are resolved again on every bind through
     * the group arithmetic.
     */
    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {

        if (holder.viewType == TYPE_OPTION_ROW) {
            Pair<Integer, Integer> optionPosition = findOptionPosition(position);
            OrderDetail option = optionGroups.get(optionPosition.first).getItems().get(optionPosition.second);
            holder.nameView.setText(option.getTitle());
            holder.optionCheckBox.setChecked(option.isEnabled());
            holder.calorieView.setVisibility(View.GONE);
            //text label for calorie
            if (showCalories && option.quantity > 0) {
                holder.calorieView.setVisibility(View.VISIBLE);
                holder.calorieView.setText(CalorieFormatter.formatCalories(option.quantity, true));
            }

            // A price that fails to parse becomes -1, which is non-zero, so the raw string still
            // goes to the formatter. Only a value that parses to exactly zero, such as "0.00",
            // leaves the price blank.
            double price = -1;
            try {
                price = Double.parseDouble(option.getId());
            } catch (NumberFormatException nfe) {
                price = -1;
            }
            //text label for price of each option of choice
            if (price!=0) {
                holder.priceView.setText(CurrencyFormatter.formatCurrency(option.getId(), AirportUtils.getCurrencySymbol()));
            } else {
                holder.priceView.setText("");
            }

        } else if (holder.viewType == TYPE_CHOICE_ROW) {
            Pair<Integer, Integer> choicePosition = findChoicePosition(position);
            Choice choice = choiceGroups.get(choicePosition.first).getChoices().get(choicePosition.second);
            // For choices, getCost holds the choiceDescription text, which is shown as the row
            // name.
            holder.nameView.setText(choice.getCost());
            holder.optionCheckBox.setChecked(choice.isSelected());
            holder.calorieView.setVisibility(View.GONE);
            // text label for calorie
            if (showCalories && choice.quantity > 0) {
                holder.calorieView.setVisibility(View.VISIBLE);
                holder.calorieView.setText(CalorieFormatter.formatCalories(choice.quantity, true));
            }
            double price = -1;
            try {
                price= Double.parseDouble(choice.getId());
            } catch (NumberFormatException nfe) {
                price = -1;
            }
            //text label for price of each option of choice
            if (price!=0) {
                holder.priceView.setText(CurrencyFormatter.formatCurrency(choice.getId(), AirportUtils.getCurrencySymbol()));
            } else {
                holder.priceView.setText("");
            }
        }else if (holder.viewType == TYPE_CHOICE_HEADER) {
            holder.descriptionView.setText(getChoiceHeaderTitle(position));
        } else if (holder.viewType == TYPE_OPTION_HEADER) {
            holder.descriptionView.setText(getOptionHeaderTitle(position));
        } else if (holder.viewType == TYPE_DESCRIPTION) {
            try {
                holder.descriptionView.setText(itemJson.getString("inventoryItemDescription"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (holder.viewType == TYPE_NOTES && holder.specialNotesInputRow != null) {
            if (showNotes) {
                holder.specialNotesInputRow.setVisibility(View.VISIBLE);
                holder.specialNotesLabelRow.setVisibility(View.VISIBLE);
                // Saved notes are written into the field only on the first bind of this row.
                if(loadSavedNotes && !savedNotesApplied) {
                    savedNotesApplied = true;
                    try {
                        holder.specialNotesInputRow.setText(itemJson.getString("specialNotes"));
                    } catch (JSONException e) {

                    }
                }
            } else {
                holder.specialNotesInputRow.setVisibility(View.GONE);
                holder.specialNotesLabelRow.setVisibility(View.GONE);
            }

        }
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public static interface ItemClickListener {
        public void onItemClick(View view, int position);
    }

    /**
     * Receives every recalculated total: from the description row's setup, from each toggle and
     * from each quantity change.
     */
    public interface TotalListener {
        public void onTotalChanged(float amount);
    }

    /**
     * Mirrors parseOptionGroups for "inventoryMainOptionChoice.choices". A JSONException keeps
     * only the groups completed before it.
     */
    private List<OptionGroup> parseChoiceGroups() {

        List<OptionGroup> choiceGroupsList = new ArrayList<>();

        try {
            JSONObject option = itemJson.getJSONObject("inventoryMainOptionChoice");

            if (option.getJSONArray("choices").length() > 0) {
                int sizeOfArray = option.getJSONArray("choices").length();


                for (int i = 0; i < sizeOfArray; i++) {
                    JSONObject jsonObject = option.getJSONArray("choices").getJSONObject(i);
                    int sizeOfArray1 = jsonObject.getJSONArray("inventoryChoices").length();
                    OptionGroup optionDetail = new OptionGroup();

                    optionDetail.setTitle(jsonObject.getString("choiceGroupName"));
                    optionDetail.setGroupId(jsonObject.getString("choiceSelection"));

                    List<Choice> choiceList = new ArrayList<>();

                    for (int j = 0; j < sizeOfArray1; j++) {
                        Choice options = new Choice();
                        JSONObject choiceGroup = jsonObject.getJSONArray("inventoryChoices").getJSONObject(j);
                        // The calorie count goes into quantity and the choiceCost string into
                        // setDescriptionText. The choiceID is stored via setImage and the
                        // description via setCost, which is how buildOrderItem and
                        // onBindViewHolder read them back.
                        options.quantity = choiceGroup.optInt("calorieCount", 0);
                        options.setDescriptionText(choiceGroup.getString("choiceCost"));
                        options.setImage(choiceGroup.getString("choiceID"));
                        options.setCost(choiceGroup.getString("choiceDescription"));
                        options.setSelected(choiceGroup.getBoolean("selected"));
                        options.setName(choiceGroup.getString("choiceGroupName"));
                        options.setOrder(choiceGroup.getString("choiceOrder"));

                        choiceList.add(options);
                    }

                    optionDetail.setChoices(choiceList);
                    choiceGroupsList.add(optionDetail);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return choiceGroupsList;
    }



}
