/*
 * Builds a read-only preview of the fields from the view dimensions stored as JSON text in
 * selected_tree. updateTable parses that text, splits the title, row and column dimensions into
 * plain dimensions and the measure dimension's elements, sorts each group by its own key and lists
 * dimensions first. initControl must run before updateTable, which reaches the node through the
 * saved context, and nothing may be called after disposeControl.
 */
package com.obvezo.tm1data.ui.control;

import com.ibm.json.java.JSON;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.ui.swing.PropertyControlContext;
import com.obvezo.tm1data.common.OrderedElement;
import com.obvezo.tm1data.ui.common.DefaultPropertyControl;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Read-only table of the fields the import node produces from the selected view: the dimensions
 * other than the measure dimension as string, ordered by "order", then the measure elements as
 * real, ordered by "index".
 */
public class FieldsTable extends DefaultPropertyControl {

    private static final String SELECTED_TREE = "selected_tree";

    /**
     * Axes are scanned in this order; since the stable sort keeps equal keys in insertion order,
     * this order only decides ties.
     */
    private static final String[] DIMENSION_KEYS = { "title", "row", "column" };

    private static final String KEY_NAME = "name";

    private static final String KEY_ORDER = "order";

    private static final String KEY_INDEX = "index";

    private static final String KEY_ELEMENTS = "elements";

    private PropertyControlContext context;

    private DefaultTableModel tableModel;

    @Override
    public void initControl(String propertyName, Properties properties,
            PropertyControlContext context) {
        this.context = context;
        tableModel = new DefaultTableModel(new Object[] { "Field", "Storage" }, 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        JTable table = new JTable(tableModel);
        table.setPreferredScrollableViewportSize(new Dimension(300, 150));
        addComponent(new JScrollPane(table), 0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.BOTH, GridBagConstraints.LINE_START,
                new Insets(0, 0, 0, 0));
    }

    /**
     * Rebuilds the rows from the view dimensions stored in "selected_tree" and the measure name
     * held by DimensionControl. An empty or absent tree empties the table.
     */
    public void updateTable() {
        // Clearing first means every early return below leaves an empty table, never stale rows.
        tableModel.setRowCount(0);
        String selectedTree = (String) context.getExtensionObjectUI()
                .getExtensionObject().getProperty(SELECTED_TREE);
        if (selectedTree == null || selectedTree.length() == 0) {
            return;
        }
        JSONObject viewDimensions;
        try {
            viewDimensions = (JSONObject) JSON.parse(selectedTree);
        } catch (IOException e) {
            return;
        }
        // Read once, so every dimension is compared against the same name.
        String measureName = DimensionControl.getMeasureName();
        List<OrderedElement<String>> dimensions = new ArrayList<OrderedElement<String>>();
        List<OrderedElement<String>> elements = new ArrayList<OrderedElement<String>>();
        for (String key : DIMENSION_KEYS) {
            JSONArray keyDimensions = (JSONArray) viewDimensions.get(key);
            if (keyDimensions == null) {
                continue;
            }
            for (Object item : keyDimensions) {
                JSONObject dimension = (JSONObject) item;
                // The measure dimension gives its elements instead of itself. E.g. Region order 2,
                // Year order 1 and a measure dimension with Units index 1 and Price index 0 give
                // Year, Region as string, then Price, Units as real.
                if (dimension.get(KEY_NAME).equals(measureName)) {
                    for (Object element : (JSONArray) dimension.get(KEY_ELEMENTS)) {
                        elements.add(orderedName((JSONObject) element, KEY_INDEX));
                    }
                } else {
                    dimensions.add(orderedName(dimension, KEY_ORDER));
                }
            }
        }
        addRows(dimensions, "string");
        addRows(elements, "real");
    }

    private OrderedElement<String> orderedName(JSONObject json, String orderKey) {
        // The key's value must parse as a JSON integer, a Long here, or the cast fails.
        return new OrderedElement<String>(((Long) json.get(orderKey)).longValue(),
                (String) json.get(KEY_NAME));
    }

    private void addRows(List<OrderedElement<String>> names, String storage) {
        // Sorts the caller's list in place.
        Collections.sort(names);
        for (OrderedElement<String> name : names) {
            tableModel.addRow(new Object[] { name.getElement(), storage });
        }
    }

    @Override
    public void disposeControl() {
        // Both references are dropped, so the control must not be updated after disposal.
        context = null;
        tableModel = null;
    }

    /**
     * The table shows computed fields and holds no value.
     */
    @Override
    public Object getControlValue() {
        return null;
    }

    /**
     * Values set from outside are ignored; rows come only from updateTable.
     */
    @Override
    public void setControlValue(Object value) {
    }
}
