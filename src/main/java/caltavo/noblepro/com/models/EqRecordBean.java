package caltavo.noblepro.com.models;

/**
 * The three saved EQ slots, stored as JSON in SharePreferenHelper's EQ record.
 */
public class EqRecordBean {
    private EqSetting[] records;

    public EqSetting[] getRecords() {
        return records;
    }

    public void setRecords(EqSetting[] records) {
        this.records = records;
    }
}
