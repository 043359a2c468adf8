/*
 * Loads one binary classpath resource into lookup tables when the class is initialized, and
 * answers code queries from those tables. The constructor parses the resource into a Data.Root
 * message, loadBuffers fills each table from its own section, and the lookup methods then only
 * read the tables. Most string lookups upper-case the code first, and several take two steps: from
 * a code record to a pattern or group number, then to a list shared by many codes. Misses usually
 * give an empty list, an empty map or an empty Optional, while the two formula lookups return
 * whatever the map holds, including null.
 */
package zentalix.mf.v42000.gov.agency.zentalix.v390.access.blob;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import zentalix.mf.v42000.gov.agency.zentalix.Data;
import zentalix.mf.v42000.gov.agency.zentalix.model.ClusterChoices;
import zentalix.mf.v42000.gov.agency.zentalix.v391.access.blob.DataAccess;
import zentalix.mf.v42000.gov.agency.zentalix.v391.access.blob.dto.ClusterParts;
import zentalix.mf.v42000.gov.agency.zentalix.v391.access.blob.dto.HacFormula;
import zentalix.mf.v42000.gov.agency.zentalix.v391.access.pojo.ZentalixDrgFormulas;

public class DataBlob implements DataAccess {
    /**
     * Created eagerly during class initialization, so the resource is read once, before the first
     * getInstance call returns; a read failure in the constructor then surfaces as an
     * ExceptionInInitializerError wrapping the RuntimeException.
     */
    private static final DataBlob instance = new DataBlob();

    public static DataBlob getInstance() {
        return instance;
    }

    /**
     * The empty HashMap initializers run before the constructor body, and loadBuffers then
     * replaces every one of these sixteen maps with one read from the resource, so these initial
     * maps are never queried.
     */
    private Map<String, Data.Diagnosis> diagnosisAll = new HashMap<>();
    private Map<Integer, Data.ExclusionGroup> exclusionGroups = new HashMap<>();
    /**
     * exclusionIds and exclusionGroups form a two-step lookup: a code maps to a record holding a
     * group id, and that id keys the group's code list.
     */
    private Map<String, Data.PdxExclusionGroup> exclusionIds = new HashMap<>();
    private Map<String, Data.ClusterData> clusterInformation = new HashMap<>();
    private Map<String, Data.CodeGenderMdc> genderMdcs = new HashMap<>();
    private Map<Integer, List<ZentalixDrgFormulas>> drgFormulas = new HashMap<>();
    private Map<String, Data.HacInfo> hacOperands = new HashMap<>();
    private Map<Integer, List<HacFormula>> hacFormulas = new HashMap<>();
    private Map<String, Data.Procedure> procedureAttributes = new HashMap<>();
    private Map<String, Data.CodeToClusterInfo> clusterIds = new HashMap<>();
    /**
     * Pattern tables: a diagnosis or procedure record stores only a pattern number, and the
     * operand list for that number is kept here once.
     */
    private Map<Integer, Data.DxPattern> dxPatterns = new HashMap<>();
    private Map<Integer, Data.PrPattern> prPatterns = new HashMap<>();
    private Map<Integer, String> baseDrgDescriptions = new HashMap<>();
    private Map<Integer, String> drgDescriptions = new HashMap<>();
    private Map<Integer, String> mdcDescriptions = new HashMap<>();
    private Map<Integer, String> hacDescriptions = new HashMap<>();

    private DataBlob() {
        // The path starts at the classpath root; try-with-resources closes the stream after
        // parsing, and an IOException is rethrown unchecked because the static field initializer
        // that runs this constructor cannot throw a checked exception.
        try (InputStream inputStream = DataBlob.class.getResourceAsStream("/runtime_buffers/zentalix_390.bin")) {
            Data.Root rootData = Data.Root.parseFrom(inputStream);
            loadBuffers(rootData);
        } catch(IOException exc) {
            throw new RuntimeException(exc);
        }
    }

    /**
     * Each loader reads an independent section of the root message, so the order of these
     * assignments does not affect the result; only the two formula tables are rebuilt into new
     * objects, and the rest take the maps returned by the message getters.
     */
    private void loadBuffers(Data.Root rootData) throws IOException {
        diagnosisAll = loadDxData(rootData);
        procedureAttributes = loadSgData(rootData);
        exclusionIds = loadExclPdxData(rootData);
        exclusionGroups = loadExclGroupData(rootData);
        clusterInformation = loadClusterData(rootData);
        clusterIds = loadClusterIdData(rootData);
        genderMdcs = loadGenderMdcData(rootData);
        drgFormulas = loadDrgFormulaData(rootData);
        hacOperands = loadHacOperandData(rootData);
        hacFormulas = loadHacFormulaData(rootData);
        dxPatterns = loadDxPatterns(rootData);
        prPatterns = loadPrPatterns(rootData);
        baseDrgDescriptions = loadDescriptions(rootData, Data.Root::getBaseDrgDescriptions);
        drgDescriptions = loadDescriptions(rootData, Data.Root::getDrgDescriptions);
        mdcDescriptions = loadDescriptions(rootData, Data.Root::getMdcDescription);
        hacDescriptions = loadDescriptions(rootData, Data.Root::getHacDescription);
    }

    /**
     * Shared by the four description tables: the function picks which Description section of the
     * root to read, and its id-to-text map is used as is.
     */
    private Map<Integer, String> loadDescriptions(Data.Root rootData,
      Function<Data.Root, Data.Description> fetchFunction) {
        return fetchFunction.apply(rootData).getDescriptionsMap();
    }

    private Map<Integer, Data.DxPattern> loadDxPatterns(Data.Root rootData) {
        Data.DxPatterns patterns = rootData.getDxPatterns();
        return patterns.getDxPatternsMap();
    }

    private Map<Integer, Data.PrPattern> loadPrPatterns(Data.Root rootData) {
        Data.PrPatterns patterns = rootData.getPrPatterns();
        return patterns.getDxPatternsMap();
    }

    private Map<String, Data.Diagnosis> loadDxData(Data.Root rootData) {
        Data.DiagnosisRoot diagnosisRoot = rootData.getDiagnoses();
        return diagnosisRoot.getDxMapMap();
    }

    private Map<String, Data.Procedure> loadSgData(Data.Root rootData) {
        Data.ProcedureRoot procedureRoot = rootData.getProcedures();
        return procedureRoot.getCodesMap();
    }

    private Map<String, Data.PdxExclusionGroup> loadExclPdxData(Data.Root rootData) {
        Data.PdxExclusionGroupsRoot pdxExclusionGroups = rootData.getPdxExclusionGroups();
        return pdxExclusionGroups.getPdxExclusionGroupsMap();
    }

    private Map<Integer, Data.ExclusionGroup> loadExclGroupData(Data.Root rootData) {
        Data.ExclusionGroupsRoot exclusionGroupsRoot = rootData.getExclusionGroups();
        return exclusionGroupsRoot.getExclusionGroupsMap();
    }

    private Map<String, Data.ClusterData> loadClusterData(Data.Root rootData) {
        Data.ClustersRoot clusters = rootData.getClusters();
        return clusters.getClustersMap();
    }

    private Map<String, Data.CodeToClusterInfo> loadClusterIdData(Data.Root rootData) {
        Data.CodeToClusterIdRoot codeAttributesRoot = rootData.getCodeToClusterIds();
        return codeAttributesRoot.getCodeToClusterIdsMap();
    }

    private Map<String, Data.CodeGenderMdc> loadGenderMdcData(Data.Root rootData) {
        Data.CodeGenderMdcsRoot codeGenderMdcs = rootData.getCodeGenderMdcs();
        return codeGenderMdcs.getCodeGenderMdcsMap();
    }

    /**
     * Unlike the other tables, these formulas are copied into ZentalixDrgFormulas objects, grouped
     * under the outer map key. Each list keeps the order of the incoming items.
     */
    private Map<Integer, List<ZentalixDrgFormulas>> loadDrgFormulaData(Data.Root rootData) {
        Map<Integer, List<ZentalixDrgFormulas>> drgFormulas = new HashMap<>();
        Data.FormulaListsRoot formulaLists = rootData.getFormulaLists();
        for(Map.Entry<Integer, Data.FormulaList> entry : formulaLists.getFormulaListsMap().entrySet()) {
            int drgKey = entry.getKey();
            List<ZentalixDrgFormulas> formulas = new ArrayList<>();
            for(Data.FormulaItem incomingFormula : entry.getValue().getFormulaItemsList()) {
                ZentalixDrgFormulas formula = new ZentalixDrgFormulas();
                formula.setFormula(incomingFormula.getFormula());
                formula.setDrg(incomingFormula.getDrg());
                formula.setBaseDrg(incomingFormula.getBaseDrg());
                formula.setMdc(incomingFormula.getMdc());
                formula.setFormulaCollectionId(incomingFormula.getFormulaCollectionId());
                formula.setRank(incomingFormula.getRank());
                formula.setDrgSeverity(incomingFormula.getDrgSeverity());
                formula.setReRouteMdcId(incomingFormula.getReRouteMdcId());
                formula.setSurgical(incomingFormula.getSurgical());
                // The suppression operands become a HashSet, so a repeated operand is kept once
                // and list order is lost; for example A, B, A becomes {A, B}.
                formula.setSeveritySuppressionOperand(new HashSet<>(incomingFormula.getSeveritySuppressionOperandList()));
                formulas.add(formula);
            }
            // Outer keys are unique in the source map, so put never overwrites an earlier list; a
            // key whose item list is empty still gets an empty list.
            drgFormulas.put(drgKey, formulas);
        }
        return drgFormulas;
    }

    private Map<String, Data.HacInfo> loadHacOperandData(Data.Root rootData) {
        Data.HacInfoRoot hacInfos = rootData.getHacInformation();
        return hacInfos.getHacInfosMap();
    }

    /**
     * Builds per-key lists the same way as loadDrgFormulaData, keeping only the formula,
     * collection id and HacNumber of each item, in incoming order.
     */
    private Map<Integer, List<HacFormula>> loadHacFormulaData(Data.Root rootData) {
        Map<Integer, List<HacFormula>> hacFormulas = new HashMap<>();
        Data.HacFormulaListsRoot hacFormulaLists = rootData.getHacFormulaLists();
        for(Map.Entry<Integer, Data.HacFormulaList> entry : hacFormulaLists.getHacFormulaListsMap().entrySet()) {
            int hacKey = entry.getKey();
            List<HacFormula> formulas = new ArrayList<>();
            for(Data.HacFormulaItem incomingFormula : entry.getValue().getHacFormulaItemsList()) {
                HacFormula formula = new HacFormula();
                formula.setFormula(incomingFormula.getFormula());
                formula.setFormulaCollectionId(incomingFormula.getFormulaCollectionId());
                formula.setHacNumber(incomingFormula.getHacNumber());
                formulas.add(formula);
            }
            hacFormulas.put(hacKey, formulas);
        }
        return hacFormulas;
    }

    @Override
    public boolean isCodeValid(String code) {
        // Checks only the diagnosis table, matching the code exactly as given with no
        // upper-casing; a code found only in procedureAttributes counts as not valid, and a null
        // code gives false because HashMap accepts null keys.
        return diagnosisAll.containsKey(code);
    }

    @Override
    public List<String> getDxAttributes(String code) {
        // Two-step lookup: for example "a10" becomes "A10", its diagnosis record gives an operand
        // pattern number such as 7, and the list stored under 7 in dxPatterns is returned. An
        // unknown code and an unknown pattern number both give an empty list, and a null code
        // throws NullPointerException at toUpperCase.
        Data.Diagnosis dxCode = diagnosisAll.get(code.toUpperCase());
        if(dxCode != null) {
            Data.DxPattern pattern = dxPatterns.get(dxCode.getOperandsPatternNum());
            if(pattern != null) {
                return pattern.getOperandsList();
            }
        }
        return Collections.emptyList();
    }

    @Override
    public List<String> getDxCatAttributes(String code) {
        // Same path as getDxAttributes, but it follows the record's DxCatList pattern number into
        // the same dxPatterns table.
        Data.Diagnosis dxCode = diagnosisAll.get(code.toUpperCase());
        if(dxCode != null) {
            Data.DxPattern pattern = dxPatterns.get(dxCode.getDxCatListPatternNum());
            if(pattern != null) {
                return pattern.getOperandsList();
            }
        }
        return Collections.emptyList();
    }

    @Override
    public List<String> getDxHacAttributes(String code) {
        // Same path again, using the HacOperands pattern number, so the three diagnosis lists
        // differ only in which number of the record they follow.
        Data.Diagnosis dxCode = diagnosisAll.get(code.toUpperCase());
        if(dxCode != null) {
            Data.DxPattern pattern = dxPatterns.get(dxCode.getHacOperandsPatternNum());
            if(pattern != null) {
                return pattern.getOperandsList();
            }
        }
        return Collections.emptyList();
    }

    @Override
    public List<String> getExclusionsForCode(String code) {
        // An unknown code and a group id with no stored group both yield an empty list, so callers
        // cannot tell the two apart.
        Data.PdxExclusionGroup exclusionGroupId = exclusionIds.get(code.toUpperCase());
        if(exclusionGroupId != null) {
            Data.ExclusionGroup exclusionGroup = exclusionGroups.get(exclusionGroupId.getGroupId());
            if(exclusionGroup != null) {
                return exclusionGroup.getCodesList();
            }
        }
        return Collections.emptyList();
    }

    @Override
    public Optional<Integer> getClinicalSignificance(String code) {
        Data.Diagnosis dxCode = diagnosisAll.get(code.toUpperCase());
        if(dxCode != null) {
            // The rank is wrapped as stored; an empty Optional means only that the code is not in
            // the diagnosis table.
            return Optional.of(dxCode.getRank());
        }
        return Optional.empty();
    }

    @Override
    public List<String> getClusterCodes(String clusterId) {
        // Keyed by upper-cased cluster id; getClusterSuppression and getClusterParts read the same
        // table.
        Data.ClusterData clusterParts = clusterInformation.get(clusterId.toUpperCase());
        if(clusterParts == null) {
            return Collections.emptyList();
        }
        return clusterParts.getCodesList();
    }

    @Override
    public Optional<ClusterParts> getClusterParts(String clusterCode) {
        // Converts the stored lists to sets, so duplicate codes or suppression values collapse and
        // order is dropped; each choice becomes its own set, and the cast widens it to Set<String>
        // so the collected list is a List<Set<String>>. An unknown id gives an empty Optional
        // rather than empty parts.
        return Optional.ofNullable(clusterInformation.get(clusterCode.toUpperCase())).map(clusterData -> {
            ClusterParts parts = new ClusterParts();
            parts.setCodes(new HashSet<>(clusterData.getCodesList()));
            parts.setSuppressionMdcs(new HashSet<>(clusterData.getSupressionMdcsList()));
            parts.setChoices(new ClusterChoices(clusterData.getChoicesList().stream()
                    .map(choice -> (Set<String>) new HashSet<>(choice.getCodesList())).collect(Collectors.toList())));
            return parts;
        });
    }

    @Override
    public List<String> getClusterId(String code) {
        // Goes from a code to cluster ids using the separate clusterIds table; nothing here checks
        // that those ids exist in clusterInformation.
        Data.CodeToClusterInfo codeToClusterInfo = clusterIds.get(code.toUpperCase());
        if(codeToClusterInfo != null) {
            return codeToClusterInfo.getClusterIdsList();
        }
        return Collections.emptyList();
    }

    @Override
    public List<Integer> getClusterSuppression(String clusterId) {
        Data.ClusterData clusterParts = clusterInformation.get(clusterId.toUpperCase());
        if(clusterParts == null) {
            return Collections.emptyList();
        }
        return clusterParts.getSupressionMdcsList();
    }

    @Override
    public Map<Integer, Integer> getCodeGenderMdcs(String code) {
        // Returns the stored Integer-to-Integer map for the code, or the immutable
        // Collections.emptyMap when the code has no entry.
        Data.CodeGenderMdc collector = genderMdcs.get(code.toUpperCase());
        if(collector == null) {
            return Collections.emptyMap();
        }
        return collector.getGenderMdcMapMap();
    }

    @Override
    public Optional<Integer> getCodeMdc(String code) {
        // Reads the mdc straight from the diagnosis record, not from genderMdcs; an empty Optional
        // means the code is unknown.
        Data.Diagnosis dxCode = diagnosisAll.get(code.toUpperCase());
        if(dxCode != null) {
            return Optional.of(dxCode.getMdc());
        }
        return Optional.empty();
    }

    @Override
    public Optional<String> getCodeSeverity(String code) {
        Data.Diagnosis dxCode = diagnosisAll.get(code.toUpperCase());
        if(dxCode != null) {
            return Optional.of(dxCode.getSeverity());
        }
        return Optional.empty();
    }

    @Override
    public List<ZentalixDrgFormulas> getDrgFormulasForMdc(int mdc) {
        // Unlike the code lookups, a key with no stored list returns null rather than an empty
        // list, so callers must check for it; the argument is used as the outer key of the formula
        // lists.
        return drgFormulas.get(mdc);
    }

    @Override
    public List<String> getHacOperands(String code) {
        // One record per code holds both the operand list returned here and the HacNumbers list
        // that getHacNumbers reads.
        Data.HacInfo hacParts = hacOperands.get(code.toUpperCase());
        if(hacParts == null) {
            return Collections.emptyList();
        }
        return hacParts.getHacOperandsList();
    }

    @Override
    public List<Integer> getHacNumbers(String code) {
        Data.HacInfo hacParts = hacOperands.get(code.toUpperCase());
        if(hacParts == null) {
            return Collections.emptyList();
        }
        return hacParts.getHacNumbersList();
    }

    @Override
    public List<HacFormula> getHacFormulas(int hacNumber) {
        // Returns null for a number with no stored formulas, the same as getDrgFormulasForMdc.
        return hacFormulas.get(hacNumber);
    }

    @Override
    public List<String> getPrAttributes(String code) {
        // Follows the procedure's operand pattern number into prPatterns, and returns an empty
        // list when the code or the pattern is missing.
        Data.Procedure procedure = procedureAttributes.get(code.toUpperCase());
        if(procedure != null) {
            Data.PrPattern pattern = prPatterns.get(procedure.getOperandsPatternNum());
            if(pattern != null) {
                return pattern.getOperandsList();
            }
        }
        return Collections.emptyList();
    }

    @Override
    public Optional<String> getDrgDescription(int drg) {
        // Map.get gives null for an unknown id, which ofNullable turns into an empty Optional; the
        // other three description lookups work the same way on their own tables.
        return Optional.ofNullable(drgDescriptions.get(drg));
    }

    @Override
    public Optional<String> getMdcDescription(int mdc) {
        return Optional.ofNullable(mdcDescriptions.get(mdc));
    }

    @Override
    public Optional<String> getBaseDrgDescription(int drg) {
        return Optional.ofNullable(baseDrgDescriptions.get(drg));
    }

    @Override
    public Optional<String> getHacDescription(int hac) {
        return Optional.ofNullable(hacDescriptions.get(hac));
    }
}
