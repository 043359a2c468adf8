package zentalix.mf.v42000.gov.agency.zentalix.v391.access.dao;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import zentalix.mf.v42000.gov.agency.zentalix.model.ZentalixHac;
import zentalix.mf.v42000.gov.agency.zentalix.v391.access.blob.DataAccess;
import zentalix.mf.v42000.gov.agency.zentalix.v391.access.dao.structure.CodeDao;

/**
 * Data access layer for code definitions.
 *
 *
 */
public abstract class CodeAccess implements CodeDao {

    /** This is the blob access which will be used to gather all of the data. */
    protected final DataAccess dataAccess;

    /** Used to assist in getting descriptions for the created ZentalixHacs. */
    protected final DescriptionAccess descriptionAccess;

    /**
     * Constructor to initialize the blob access layer.
     *
     * @param dataAccess
     *            initialized blob access layer
     */
    public CodeAccess(DataAccess dataAccess) {
        this.dataAccess = dataAccess;
        // The description lookup shares the same blob access, so codes and descriptions always
        // come from one data source.
        this.descriptionAccess = new DescriptionAccess(dataAccess);
    }

    @Override
    public boolean isCodeValid(String code) {
        return dataAccess.isCodeValid(code);
    }

    @Override
    public boolean isCodeOnGenderList(String code) {
        // The map must be non-null. Any entry at all, for any gender, counts as being on the list.
        Map<Integer, Integer> genderMdcs = dataAccess.getCodeGenderMdcs(code);
        return !genderMdcs.isEmpty();
    }

    @Override
    public List<ZentalixHac> getHacsForCode(String code) {
        // The operand list and the number list are read by the same index i. Element i of each
        // describes the same HAC, so both must stay aligned. A repeated HAC number gives its HAC
        // once, with the operand at its first index.
        List<String> hacOperands = dataAccess.getHacOperands(code);
        List<Integer> hacNumbers = dataAccess.getHacNumbers(code);
        Set<Integer> distinctHacNumbers = new HashSet<>();
        List<ZentalixHac> returnList = new ArrayList<>();
        for (int i = 0; i < hacNumbers.size(); i++) {
            Integer hacNumber = hacNumbers.get(i);
            if (!distinctHacNumbers.add(hacNumber)) {
                continue;
            }
            ZentalixHac hac = new ZentalixHac();
            hac.setHacList(hacOperands.get(i));
            hac.setHacNumber(hacNumber);
            // If no description is found, the HAC's description is left unset rather than failing.
            this.descriptionAccess.getHacDescription(hacNumber)
                    .ifPresent(hac::setDescription);
            returnList.add(hac);
        }
        return returnList;
    }

}
