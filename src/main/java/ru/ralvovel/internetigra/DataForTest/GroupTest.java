package ru.ralvovel.internetigra.DataForTest;

import java.util.ArrayList;

public class GroupTest {
    private final String nameGroup;
    private final int idGroup;
    private int weightGroup;
    private final ArrayList<Test> tests = new ArrayList<>();

    /**
     * idImage is the group's picture; no screen shows it.
     */
    public GroupTest(String nameGroup, int idImage, int idGroup) {
        this.nameGroup = nameGroup;
        this.idGroup = idGroup;
    }

    /**
     * showForNonAuthUser is applied by TestManager, which leaves out the tests it hides.
     */
    public void fillingTest(String nameTest, int idTest, int bonus, boolean showForNonAuthUser) {
        tests.add(new Test(nameTest, idTest, bonus));
    }

    public ArrayList<Test> getTests() {
        return tests;
    }

    public Test getTest(int i) {
        return tests.get(i);
    }

    public String getNameGroup() {
        return nameGroup;
    }

    public int getIdGroup() {
        return idGroup;
    }

    public String[] getArrayNameTest() {
        String[] names = new String[tests.size()];
        for (int i = 0; i < names.length; i++) names[i] = tests.get(i).getNameTest();
        return names;
    }

    /**
     * Sums the total weights of the group's tests.
     */
    public void calcWeightGroup() {
        weightGroup = 0;
        for (Test t : tests) weightGroup += t.getTotalWeightTest();
    }

    public int getWeightGroup() {
        return weightGroup;
    }
}
