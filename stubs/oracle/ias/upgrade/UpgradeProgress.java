// Stand-in for the Upgrade Assistant's UpgradeProgress: counts a plug-in's progress and prints it.
package oracle.ias.upgrade;

public class UpgradeProgress {

    private int m_currentCount;

    public void incCurrentCount() {
        incCurrentCount(1);
    }

    public void incCurrentCount(int count) {
        m_currentCount += count;
        System.out.println("Progress: " + m_currentCount);
    }

    public void processingConfigDoc(String name) {
        System.out.println("Processing: " + name);
    }
}
