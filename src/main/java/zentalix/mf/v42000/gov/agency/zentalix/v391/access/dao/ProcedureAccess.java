package zentalix.mf.v42000.gov.agency.zentalix.v391.access.dao;

import java.util.Set;
import java.util.stream.Collectors;

import zentalix.mf.v42000.gov.agency.zentalix.model.Attribute;
import zentalix.mf.v42000.gov.agency.zentalix.model.enumeration.ZentalixAttributePrefix;
import zentalix.mf.v42000.gov.agency.zentalix.v391.access.blob.DataAccess;
import zentalix.mf.v42000.gov.agency.zentalix.v391.access.dao.structure.ProcedureDao;

/**
 * Data access layer for procedure information.
 *
 *
 */
public class ProcedureAccess extends CodeAccess implements ProcedureDao {

    /**
     * Constructor so blob access may be initialized.
     *
     * @param dataAccess
     *            blob access of mdrg data elements
     */
    public ProcedureAccess(DataAccess dataAccess) {
        super(dataAccess);
    }

    @Override
    public Set<Attribute> getAttributesForProcedure(String code) {
        // Procedure attributes carry the NONE prefix, unlike diagnosis attributes, which are
        // tagged PDX or SDX. Empty strings are filtered out, and the result is a set.
        return dataAccess.getPrAttributes(code).stream().filter(value -> !value.isEmpty())
                .map(value -> new Attribute(ZentalixAttributePrefix.NONE, false, value)).collect(Collectors.toSet());
    }

}
