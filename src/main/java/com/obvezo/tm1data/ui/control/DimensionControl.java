/*
 * Shows the dimensions of a selected cube view as a list, putting the measure dimension first and
 * giving it its own icon. setListContent fills the list from a JSON view object and, for the
 * measure dimension, copies its element names into a vector. The measure name and that
 * element-name vector are static, so every instance shares them. When no measure name is known,
 * the cell renderer looks it up by reading the selected view's cube name and the retrieved cube
 * view tree from the property set. The control value is the list of dimension names in display
 * order.
 */
package com.obvezo.tm1data.ui.control;

import com.ibm.json.java.JSON;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.ui.swing.PropertyControlContext;
import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.tm1data.common.StructureHelper;
import com.obvezo.tm1data.ui.common.DefaultPropertyControl;
import com.obvezo.tm1data.ui.common.UIUtilities;
import com.obvezo.ui.swing.common.SwingFeatureUI;
import com.obvezo.ui.swing.control.DefaultControlPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;

/**
 * Property control listing the dimensions of a cube view.
 */
public class DimensionControl extends DefaultPropertyControl {

    private static final String KEY_MEASURE = "measure";

    private static final String KEY_CUBES = "cubes";

    private static final String KEY_CUBE = "cube";

    private static final String CUBEVEWTREE = "retrieved_cube_view_tree";

    protected static final String KEY_TYPE = "type";

    protected static final String KEY_NAME = "name";

    protected static final String KEY_DIMENSION = "dimension";

    private static final String TM1_DIMENSION = "tm1_dimension";

    private static final String TM1_MEASURE_DIMENSION = "tm1_measure_dimension";

    private static final String TM1_IMPORTER_DOT = "tm1Importer.";

    private static final String SELECTED_VIEW = "selected_view";

    // UI resource provider and property control context
    protected SwingResourceProvider provider;

    protected PropertyControlContext context;

    /**
     * Static and shared by all instances; null means not yet known, and the renderer then tries to
     * resolve it.
     */
    protected static String measureName;

    /**
     * Static and replaced by each call to initComponents, so the most recently initialized
     * instance decides which vector getElemNames returns.
     */
    protected static Vector<String> elemNames;

    protected DefaultControlPanel layoutPanel;

    protected JScrollPane dimensionPane;

    protected JList dimensionList;

    /**
     * Releases the UI components and clears the shared measure state.
     */
    @Override
    public void disposeControl() {
        provider = null;
        context = null;
        measureName = null;
        layoutPanel = null;
        dimensionPane = null;
        dimensionList = null;
        // Cleared, not dropped, so a caller still holding the vector from getElemNames sees it
        // empty and a second dispose or a live instance still finds it.
        elemNames.clear();
    }

    /**
     * If dimension List is empty, return empty vector data instead.
     * 
     */
    @Override
    public Object getControlValue() {
        // The list model is copied into a new Vector, so an empty list gives an empty vector
        // rather than null, and later list changes do not alter a value already returned.
        List<String> dataList = new Vector<String>();
        ListModel model = dimensionList.getModel();
        for (int i = 0; i < model.getSize(); i++) {
            String dimensionName = (String) model.getElementAt(i);
            dataList.add(dimensionName);
        }
        return dataList;
    }

    @Override
    public void setControlValue(Object value) {
        // A null value leaves the current list contents as they are.
        if (value == null) {
            return;
        }
        List<String> dims = (List) value;
        Vector<String> data = new Vector<String>();
        for (int i = 0; i < dims.size(); i++) {
            data.add(dims.get(i));
        }
        dimensionList.setListData(data);

    }

    @Override
    public void initControl(String propertyName, Properties props,
            PropertyControlContext controlContext) {

        // The context and provider must be set before initComponents, as the renderer it installs
        // uses both.
        this.context = controlContext;
        this.provider = context.getExtensionObjectUI()
                .getSwingResourceProvider();

        initComponents();
        // Hook for subclasses to place the scroll pane and other components on layoutPanel; here
        // it adds nothing.
        addCompoenets();
    }

    /**
     * Set measure name variable with given name.
     * 
     * @param name
     */
    public void setMeasureName(String name) {
        measureName = name;
    }
    /**
     * Obtain measure name of the given cube from the retrieved cube view tree.
     * 
     */
    public void acquireMeasureName(String selectedCubeName) {
        setMeasureName(extractMeasureName(selectedCubeName));
    }
    /**
     * Parse measure name from cube tree.
     * 
     */
    public String extractMeasureName(String selectedCubeName) {
        // Returns null for a missing or blank cube name, for a missing tree property, and for a
        // cube not found in the tree.
        if (selectedCubeName == null || selectedCubeName.length() == 0) {
            return null;
        }
        String retrievedCubeViewTree = (String) 
                ((SwingFeatureUI) context).getControlManager().getPropertySetProvider().getProperty(CUBEVEWTREE);
        if (retrievedCubeViewTree == null) {
            return null;
        }
        try {
            // The tree is a JSON object whose "cubes" array holds entries with type, name and
            // measure; only entries of type "cube" are compared, and the first matching name wins.
            JSONObject cubesList = (JSONObject) JSON
                    .parse(retrievedCubeViewTree);
            if (cubesList != null && cubesList.size() > 0) {
                JSONArray cubes = (JSONArray) cubesList.get(KEY_CUBES);
                for (int i = 0; i < cubes.size(); i++) {
                    JSONObject cube = (JSONObject) cubes.get(i);
                    String type = (String) cube.get(KEY_TYPE);
                    if (type.equals(KEY_CUBE)) {
                        String cubeName = (String) cube.get(KEY_NAME);
                        if (cubeName.equals(selectedCubeName)) {
                            return (String) cube.get(KEY_MEASURE);
                        }
                    }
                }
            }
        } catch (Exception e) {
            //If parsing of string retrievedCubeViewTree fails, return null value 
            return null;
        }
        return null;
    }
    /**
     * Extract cube name.
     * 
     */
    private String extractCubeName() {
        // The selected view is stored as a Structure under "tm1Importer.selected_view"; its
        // "cube_name" attribute names the cube whose measure is looked up.
        Structure structureCubeView = (Structure) 
                ((SwingFeatureUI) context).getControlManager().getPropertySetProvider().getProperty(TM1_IMPORTER_DOT + SELECTED_VIEW);
        return StructureHelper.getStringAttribute(structureCubeView, "cube_name");
    }
    /**
     * Get measure name.
     * 
     */
    public static String getMeasureName() {
        return measureName;
    }

    /**
     * Get element names.
     * 
     */
    public static Vector<String> getElemNames() {
        // Returns the shared vector itself, so callers see later changes made by setListContent.
        return elemNames;
    }

    protected void initComponents() {
        dimensionList = new JList();
        dimensionList.setBackground(Color.LIGHT_GRAY);
        dimensionList.setCellRenderer(new DimensionCellRender());
        dimensionPane = new JScrollPane(dimensionList);
        dimensionPane.setMinimumSize(new Dimension(100, 110));
        layoutPanel = new DefaultControlPanel("");
        elemNames = new Vector<String>();
    }

    /**
     * Subclass should override it.
     * 
     */
    protected void addCompoenets() {

    }

    @Override
    public void dataModelUpdated(DataModel dataModel) {
    }

    @Override
    public JComponent getUIComponent() {
        return layoutPanel;
    }

    protected class DimensionCellRender extends JLabel implements
            ListCellRenderer {

        /**
         * Renders a dimension name with the measure or plain dimension icon.
         */
        public Component getListCellRendererComponent(JList list, Object value,
                int index, boolean isSelected, boolean cellHasFocus) {
            if (value != null) {
                String dimemsionName = value.toString();
                this.setText(dimemsionName);
                String measrName = DimensionControl.getMeasureName();
                // While the measure name stays unresolved, every cell render repeats the property
                // and JSON lookup; once it is found, the static value is used.
                if (measrName == null) {
                    String cubeName = extractCubeName();
                    acquireMeasureName(cubeName);
                    measrName = getMeasureName();
                }
                ImageIcon icon = null;
                if (measrName != null && dimemsionName.equals(measrName)) {
                    icon = UIUtilities.createIcon(provider,
                            TM1_MEASURE_DIMENSION);
                } else {
                    icon = UIUtilities.createIcon(provider, TM1_DIMENSION);
                }
                this.setIcon(icon);
            }
            return this;
        }
    }

    protected void setListContent(JSONObject viewObj, String key) {
        Vector<String> data = new Vector<String>();
        // A null or empty view empties both the list and the shared element names.
        if (viewObj == null || viewObj.size() == 0) {
            dimensionList.setListData(data);
            elemNames.clear();
            return;
        }
        // Stays -1 when no dimension matches the measure name, and in that case the order is left
        // unchanged.
        int measureNameIndex = -1;
        JSONArray dimensions = (JSONArray) viewObj.get(key);
        if (dimensions != null) {
            for (int i = 0; i < dimensions.size(); i++) {
                JSONObject dimension = (JSONObject) dimensions.get(i);
                String dimName = (String) dimension.get(KEY_NAME);
                // Only entries whose type is "dimension" are listed; entries of any other type are
                // skipped.
                if (DimensionControl.KEY_DIMENSION.equals(dimension
                        .get(KEY_TYPE))) {
                    // Get elementnames of measure dimension.
                    if (measureName != null && dimName.equals(measureName)) {
                        // Read before the add below, so it is the index the measure dimension is
                        // about to get.
                        measureNameIndex = data.size();
                        // The shared vector holds this view's measure elements only.
                        elemNames.clear();
                        JSONArray elements = (JSONArray) dimension
                                .get("elements");
                        for (int j = 0; j < elements.size(); j++) {
                            JSONObject elem = (JSONObject) elements.get(j);
                            elemNames.add((String) elem
                                    .get(KEY_NAME));
                        }
                    }
                    data.add(dimName);
                }
            }
            // Move the measure dimension to the top of the list
            if (measureNameIndex > 0) {
                String tmp = data.get(0);
                data.set(0, data.get(measureNameIndex));
                data.set(measureNameIndex, tmp);
            }
        }
        dimensionList.setListData(data);
    }
}
